/*
 * Forwards the PIN widget's text-changed callback to managed code in the Mono runtime. The class
 * is registered with its native method table when it loads, and construction activates the
 * matching managed peer. Each onTextChanged call passes its String straight to that peer.
 */
package mono.com.isoft.logincenter.widget;

import com.welnodor.logincenter.widget.PinEntryEditText;

import mono.android.IGCUserPeer;

public class PinEntryEditText_OnTextChangedListenerImplementor
	implements
		IGCUserPeer,
		PinEntryEditText.OnTextChangedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature (Ljava/lang/String;)V means one String argument and a void return, and
		// the handler name selects the managed binding.
		__md_methods = 
			"n_onTextChanged:(Ljava/lang/String;)V:GetOnTextChanged_Ljava_lang_String_Handler:Com.Isoft.Logincenter.Widget.PinEntryEditText/IOnTextChangedListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Isoft.Logincenter.Widget.PinEntryEditText+IOnTextChangedListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", PinEntryEditText_OnTextChangedListenerImplementor.class, __md_methods);
	}

	public PinEntryEditText_OnTextChangedListenerImplementor ()
	{
		super ();
		// The exact-class check stops subclasses from activating this peer type a second time.
		if (getClass () == PinEntryEditText_OnTextChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Isoft.Logincenter.Widget.PinEntryEditText+IOnTextChangedListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onTextChanged (java.lang.String p0)
	{
		// No Java-side checks are made, so the managed handler receives nulls and empty strings as
		// they are.
		n_onTextChanged (p0);
	}

	private native void n_onTextChanged (java.lang.String p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// If nothing was ever added, the list is still null and clearing does nothing.
		if (refList != null)
			refList.clear ();
	}
}
