/*
 * Hosts a web app inside an existing activity. onCoreReady initialises the SDK, and onCoreInitEnd
 * starts the app from appBasePath with the JSON stored by SDKHelper.payOrder. The state callback
 * then inserts the app's main view into rootView while a progress dialog covers loading. activity,
 * rootView and appBasePath come from the constructor, while app, pd and splashView are set here
 * and shared between the callbacks. The JSON must already be stored when onCoreInitEnd runs, or
 * the app receives an empty string.
 */
package com.zenvoria.essc.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvoria.essc.sdk.SDKHelper;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class WidgetModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
	Activity activity = null;
	View splashView = null;
	ViewGroup rootView = null;
	IApp app = null;
	/**
	 * Created in case 0, updated in case 3, and dismissed and cleared in case 1; the null checks
	 * let cases 1 and 3 run when no dialog exists.
	 */
	ProgressDialog pd = null;
	String appBasePath = null;
	
	public WidgetModeListener(Activity activity, ViewGroup rootView,String appBasePath) {
		super();
		this.activity = activity;
		this.rootView = rootView;
		this.appBasePath = appBasePath;
	}

	@Override
	public void onCoreInitEnd(ICore coreHandler) {
        String param = SDKHelper.getParamJson();

        app = SDK.startWebApp(activity,
                appBasePath,
                param,
                new IWebviewStateListener() {
            @Override
            public Object onCallBack(int pType, Object pArgs) {
                switch(pType){
                // The main view is added at index 0, below the views already in rootView, and
                // stays invisible until case 1.
                case -1:
                	View mainView = ((IWebview) pArgs).obtainApp().obtainWebAppRootView().obtainMainView();
                	mainView.setVisibility(View.INVISIBLE);
                	rootView.addView(mainView, 0);
                	break;
                case 0:
                	pd = ProgressDialog.show(activity, "加载中", "0/100");
                	break;
                case 1:
        			/**
        			 * 关闭加载进度，显示应用界面
        			*/
        			if (pd != null) {
        				pd.dismiss();
        				pd = null;
        			}
        			app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
        			break;
                case 3:
					if (pd != null) {
						// pArgs is shown as a count out of 100, so a value of 40 reads "40/100".
						pd.setMessage(pArgs + "/100");
					}
					break;
        		default:break;
                }
                return null;
            }
        },
        this);
	    app.setIAppStatusListener(new IApp.IAppStatusListener() {
            @Override
            public void onStart() {
            }
            @Override
            public String onStoped(boolean pRestart, String pMsg) {
                return null;
            }
            @Override
            public void onPause(IApp pThis, IApp pNext) {
            }
            @Override
            public boolean onStop() { 
				// Takes the main view out of rootView when the app stops, undoing the addView from
				// case -1.
				rootView.removeView(app.obtainWebAppRootView().obtainMainView());
				return false;
			}
        });
	}

	@Override
	public boolean onCoreStop() {
		return false;
	}

	@Override
	public void onCoreReady(ICore coreHandler) {
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();
	}
	
	@Override
	public Object onCreateSplash(Context context) {
		// An empty FrameLayout is appended to rootView and kept in splashView so that
		// onCloseSplash can remove it.
		splashView=new FrameLayout(activity);
		rootView.addView(splashView);
		return null;
	}		

	@Override
	public void onCloseSplash() {
		rootView.removeView(splashView);
	}
}
