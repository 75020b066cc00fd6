/*
 * Turns a database query for AdditionalInfo rows into an RxJava Maybe. A failure becomes a
 * CPHError, the first row becomes the value, and an empty result completes the Maybe without a
 * value.
 */
package dk.elvotec.cphairport.service.cphapi;

import dk.elvotec.cphairport.data.QueryTask;
import dk.elvotec.cphairport.model.flights.AdditionalInfo;
import dk.elvotec.cphairport.service.common.error.CPHError;

import java.util.List;

import io.reactivex.MaybeEmitter;

class AdditionalInfoCallback implements QueryTask.QueryCallback<AdditionalInfo>
{
	final CPHApiManager manager;
	final MaybeEmitter emitter;
	
	AdditionalInfoCallback(CPHApiManager manager, MaybeEmitter emitter)
	{
		this.manager = manager;
		this.emitter = emitter;
	}
	
	@Override
	public void onFailure()
	{
		emitter.onError(new CPHError());
	}
	
	@Override
	public void onSuccess(List<AdditionalInfo> data)
	{
		// Any rows after the first are ignored.
		if (!data.isEmpty())
			emitter.onSuccess(data.get(0));
		else
			emitter.onComplete();
	}
}
