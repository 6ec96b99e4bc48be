/*
 * Relays passive location fixes to whichever state turned relaying on. A
 * PASSIVE_LOCATION_DETECTION message carrying true subscribes and records the sender as parent,
 * and each later fix is posted to that parent under the same name. Because a recorded parent
 * routes messages to handleChild, the matching message carrying false arrives there, unsubscribes
 * and clears the parent.
 */
package com.draradex.locationengine.state.detect;

import com.draradex.locationengine.engine.EngineHolder;
import com.draradex.locationengine.engine.location.LocationFix;
import com.draradex.locationengine.engine.provider.PassiveLocationDataService;
import com.draradex.locationengine.engine.provider.PassiveLocationDataService.PassiveLocationListener;
import com.draradex.locationengine.state.MessageState;

public final class PassiveDetectState extends MessageState<EngineHolder> implements PassiveLocationListener {

	PassiveLocationDataService passiveProvider;

	public PassiveDetectState(final EngineHolder engine) {
		super(engine);

		passiveProvider = engine.services.passiveService;
	}

	@Override
	protected final void onDispose() {
		if (passiveProvider != null) {
			passiveProvider.removeListener(this);

			passiveProvider = null;
		}
	}

	@Override
	protected final void handleRoot(MessageState sender, String name, Object data) {
		if (name == "PASSIVE_LOCATION_DETECTION") {
			final PassiveLocationDataService passiveLocationDataService = this.passiveProvider;
			// A false value here, with no parent yet, is ignored.
			if (passiveLocationDataService != null && (Boolean) data) {
				passiveLocationDataService.addListener(this);

				setParent(sender, name);
			}
		}
	}

	@Override
	protected final void handleChild(MessageState sender, String name, Object data) {
		if (name == "PASSIVE_LOCATION_DETECTION") {
			final PassiveLocationDataService passiveLocationDataService = this.passiveProvider;
			if (passiveLocationDataService != null && !(Boolean) data) {
				passiveLocationDataService.removeListener(this);

				setParent(null, null);
			}
		}
	}

	@Override
	public final void onLocation(final LocationFix data) {
		// Goes through sendToParent, which does nothing once the parent has been cleared.
		sendToParent(data);
	}
}
