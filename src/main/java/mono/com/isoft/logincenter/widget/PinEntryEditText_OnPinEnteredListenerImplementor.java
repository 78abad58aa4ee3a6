/*
 * Bridges the PIN widget's pin-entered callback into the Mono runtime. The static block registers
 * this class and its native method table, and the constructor activates the managed peer. Each
 * onPinEntered call is then forwarded to that peer through a native method.
 */
package mono.com.isoft.logincenter.widget;

import com.welnodor.logincenter.widget.PinEntryEditText;

import mono.android.IGCUserPeer;

public class PinEntryEditText_OnPinEnteredListenerImplementor
	implements
		IGCUserPeer,
		PinEntryEditText.OnPinEnteredListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native method name, its JNI signature (one CharSequence argument,
		// void return) and the managed handler that binds it.
		__md_methods = 
			"n_onPinEntered:(Ljava/lang/CharSequence;)V:GetOnPinEntered_Ljava_lang_CharSequence_Handler:Com.Isoft.Logincenter.Widget.PinEntryEditText/IOnPinEnteredListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Isoft.Logincenter.Widget.PinEntryEditText+IOnPinEnteredListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", PinEntryEditText_OnPinEnteredListenerImplementor.class, __md_methods);
	}

	public PinEntryEditText_OnPinEnteredListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class activates a peer here; subclasses skip this call.
		if (getClass () == PinEntryEditText_OnPinEnteredListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Isoft.Logincenter.Widget.PinEntryEditText+IOnPinEnteredListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onPinEntered (java.lang.CharSequence p0)
	{
		// The argument, null included, goes to managed code unchanged.
		n_onPinEntered (p0);
	}

	private native void n_onPinEntered (java.lang.CharSequence p0);

	/**
	 * The list is created on the first add and holds strong references, so added objects stay
	 * reachable as long as this object does.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
