/*
 * Adapts the SDK's push-module-ready callback to RxJava. ready hands the module and the stored
 * emitter to MarketingCloudManager, which emits the module unless the subscriber has disposed.
 */
package app.push;

import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import io.reactivex.SingleEmitter;

public final class PushReadyListener implements PushModuleReadyListener {
	public final SingleEmitter emitter;

	public PushReadyListener(SingleEmitter source) {
		this.emitter = source;
	}

	@Override
	public final void ready(PushModuleInterface pushModuleInterface) {
		MarketingCloudManager.notifyReady(this.emitter, pushModuleInterface);
	}
}
