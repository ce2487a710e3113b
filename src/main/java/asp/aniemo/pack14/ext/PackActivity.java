/*
 * Lets the user show or hide a launcher alias of this package, and offers a store page for a
 * companion app. onCreate checks whether that app is installed and sets the checkbox from that
 * result and the alias's current state. It then writes that state back to the package manager, and
 * only afterwards attaches the change listener, so later taps go through onCheckedChanged. The
 * alias component name and the chosen flag are kept in static fields that both paths write.
 */
package asp.aniemo.pack14.ext;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

public class PackActivity extends Activity implements OnClickListener,OnCheckedChangeListener {
	
	private LinearLayout goStoreContenitor,hideIconcontenitor;
	private CheckBox hideIcon;
	private static boolean iconHidden=true;
	private static ComponentName componentIcon;
	private static int flagIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		goStoreContenitor=findViewById(R.id.layout_store);
		hideIconcontenitor=findViewById(R.id.layout_icon);
		
		findViewById(R.id.btn_store).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		
		hideIcon=findViewById(R.id.cb_icon);
		
		// The alias is named by appending ".AliasIcon" to the package name, and it must be set
		// before either write of flagIcon uses it.
		componentIcon=new ComponentName(getPackageName(),getPackageName().concat(".AliasIcon"));
		
		// With the main app installed the box keeps the user's last choice: checked unless the
		// alias was enabled explicitly.
		if(isMainAppIstalled())
		{
			 goStoreContenitor.setVisibility(View.GONE);
			 hideIcon.setChecked(getPackageManager().getComponentEnabledSetting(componentIcon)!=PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
			 hideIconcontenitor.setEnabled(true);
		}
		else
		{
			goStoreContenitor.setVisibility(View.VISIBLE);
			// Without the companion app the box is forced unchecked and locked, so the write below
			// enables the alias.
			hideIcon.setChecked(false);
			hideIcon.setEnabled(false);
		}
		
		iconHidden=hideIcon.isChecked();

		// a checked box hides the launcher alias
		if(iconHidden)
		{
			flagIcon=PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		else
		{
			flagIcon=PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}
		//aggiorno l'alias
		getPackageManager().setComponentEnabledSetting(componentIcon, flagIcon, PackageManager.DONT_KILL_APP);
		
		// The listener is registered after setChecked so that setting the initial state above does
		// not fire a second write.
		hideIcon.setOnCheckedChangeListener(this);
	}
	
	@Override
    public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_store : 
				{
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);	
					// The market URI needs a store app to handle it; if no activity can, the web
					// page is opened instead.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id=asp.aniemo.main.app")));
						break;
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, 
						  Uri.parse("https://play.google.com/store/apps/details?id=asp.aniemo.main.app")));
					}  
					break;
				}
			
			case R.id.btn_close : 
				{
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);	
					finish();
					break;
				}
		}
		
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
	{
		// This is the same mapping as in onCreate: checked disables the alias, unchecked enables
		// it.
		if(isChecked)
		{
			flagIcon=PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		else
		{
			flagIcon=PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}
		//aggiorno l'alias
		getPackageManager().setComponentEnabledSetting(componentIcon, flagIcon, PackageManager.DONT_KILL_APP);		
	}
	
	/**
	 * The package manager is probed here: a NameNotFoundException means the app is absent, and a
	 * successful lookup means it is installed.
	 */
	private boolean isMainAppIstalled()
	{
		boolean app_installed = false;
		try 
		{
		    getPackageManager().getPackageInfo("asp.aniemo.main.app",
		              PackageManager.GET_ACTIVITIES);
		    app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
		    app_installed = false;
		}
		return app_installed;
	}
	
}
