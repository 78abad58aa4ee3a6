/*
 * Routes the verification code dialog's click callback to a managed listener in the Mono runtime.
 * Class loading registers the native method table, and the constructor activates the peer. Every
 * click call is then passed through a native method along with its String.
 */
package mono.com.isoft.logincenter.widget;

import com.welnodor.logincenter.widget.VerificationCodeDialog;

import mono.android.IGCUserPeer;

public class VerificationCodeDialog_OnClickListenerImplementor
	implements
		IGCUserPeer,
		VerificationCodeDialog.OnClickListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// This entry maps n_click, which takes one String and returns nothing, to its managed
		// handler; the trailing empty string closes the table.
		__md_methods = 
			"n_click:(Ljava/lang/String;)V:GetClick_Ljava_lang_String_Handler:Com.Isoft.Logincenter.Widget.VerificationCodeDialog/IOnClickListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Isoft.Logincenter.Widget.VerificationCodeDialog+IOnClickListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", VerificationCodeDialog_OnClickListenerImplementor.class, __md_methods);
	}

	public VerificationCodeDialog_OnClickListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, with no constructor signature and no
		// arguments.
		if (getClass () == VerificationCodeDialog_OnClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Isoft.Logincenter.Widget.VerificationCodeDialog+IOnClickListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", "", this, new java.lang.Object[] {  });
	}


	public void click (java.lang.String p0)
	{
		// The String is handed over without any change or null check.
		n_click (p0);
	}

	private native void n_click (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * The first call creates the list, and each later call appends to it, duplicates included.
	 */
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
