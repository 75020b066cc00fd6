/*
 * Handles a successful routes response. A non-empty translation map goes to Translations. The home
 * cards are then copied, those whose isValid is false are dropped, and the rest are stored on the
 * manager and sent to its listeners. A null card list leaves the cached cards unchanged.
 */
package dk.elvotec.cphairport.service.cphapi;

import app.translations.Translations;

import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.service.cphapi.response.GetRoutesResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RoutesCallback extends CPHAPICallback<GetRoutesResponse>
{
	final CPHApiManager manager;
	
	RoutesCallback(CPHApiManager manager, ResponseListener listener)
	{
		super(listener);
		this.manager = manager;
	}
	
	@Override
	protected void onDataReceived(GetRoutesResponse result)
	{
		final Map<String, String> translations = result.getAppTranslations();
		if (translations != null && translations.size() > 0)
			Translations.getInstance().updateTranslations(translations);
		
		final List<HomeCard> cards = result.getHomeScreenCards();
		if (cards != null)
		{
			List<HomeCard> filtered = new ArrayList<>(cards);
			// Walks backward so that removing index i does not shift entries still to be checked.
			for (int i = filtered.size() - 1; i >= 0; i--)
			{
				if (!filtered.get(i).isValid())
					filtered.remove(i);
			}
			
			manager.homeCards = filtered;
			manager.notifyCardsChanged(filtered);
		}
	}
}
