/*
 * Thin PASClient subclass whose initPASClient passes its midlet, screen and listener unchanged to
 * the superclass.
 */
package unnamed;

import com.bpi.pas.client.PASClient;
import com.bpi.pas.client.PASListener;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class PasAdsClient extends PASClient {
	public PasAdsClient(int myAdID) {
		super(101); 	// always uses a fixed ad id
	}
	public final boolean initPASClient(MIDlet midlet, Displayable screen, PASListener listener) {

		return super.initPASClient(midlet, screen, listener);
	}
}
