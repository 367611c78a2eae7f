// Stand-in for the J2ME-on-Android bridge (not the maker's code): a MIDlet run by
// inlogic.android.app.InlogicMidletActivity, with only the members the game calls.
package javax.microedition.midlet;

import android.content.Intent;
import android.net.Uri;

import inlogic.android.app.InlogicMidletActivity;

public abstract class MIDlet {
    /** The running MIDlet. */
    public static MIDlet DEFAULT_MIDLET;

    protected MIDlet() {
        DEFAULT_MIDLET = this;
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    /** Lifecycle calls of the hosting activity: 0 start, 1 pause, 2 destroy. */
    public final void dispatchLifecycle(int event) throws MIDletStateChangeException {
        if (event == 0) startApp();
        else if (event == 1) pauseApp();
        else destroyApp(true);
    }

    /**
     * The manifest's meta-data of the launcher activity (aapt may store a value such as 1.0 as a
     * number); "locale" is the device's language code.
     */
    public final String getAppProperty(String key) {
        InlogicMidletActivity activity = InlogicMidletActivity.instance;
        if ("locale".equals(key))
            return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        Object value = activity.getMetaData().get(key);
        return value == null ? null : value.toString();
    }

    /** Hands the URL to the platform as a view intent. */
    public final boolean platformRequest(String url) {
        InlogicMidletActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return false;
    }

    public final void notifyDestroyed() {
        InlogicMidletActivity.instance.finish();
    }
}
