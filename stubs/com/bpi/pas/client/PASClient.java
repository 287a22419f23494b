/*
 * Stand-in for the outside product-activation client, which no registry serves. It is not the
 * real client and reaches no activation service: the product is never activated, so the game
 * always runs its trial path. Its pages show a short notice that activation is not available,
 * then return to the screen handed to initPASClient.
 */
package com.bpi.pas.client;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class PASClient {
	private MIDlet midlet;
	private Displayable screen;

	public PASClient(int adId) {
	}

	public boolean initPASClient(MIDlet midlet, Displayable screen, PASListener listener) {
		this.midlet = midlet;
		this.screen = screen;
		return true;
	}

	public final boolean productIsActivated() {
		return false;
	}

	public final void mapKey(int keyCode, int index) {
	}

	public final void keyPressed(int index) {
	}

	public final void showActivationMainMenu() {
		showNotice();
	}

	public final void showProductStatus() {
		showNotice();
	}

	public final void showPlatformRequest() {
		showNotice();
	}

	public final void PASClose() {
	}

	private void showNotice() {
		Alert alert = new Alert("Activation", "Activation is not available.", null, AlertType.INFO);
		alert.setTimeout(2000);
		Display.getDisplay(midlet).setCurrent(alert, screen);
	}
}
