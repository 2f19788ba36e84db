/*
 * Abstract FrameLayout base for the app's pages, built on an Activity and named by an instance
 * name; subclasses supply state save/restore and update, and may override the optional more-action
 * and activity-result hooks.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import tw.com.galberia.publib.PubTool;

public abstract class MyView extends FrameLayout {
    private String instanceName= null;
    public MyView(Activity activity, String instName) {
        super(activity);
        instanceName= PubTool.GetEmptyStrIfNullOrOri(instName);
    }

    protected Activity getActivity(){
        // The cast holds because the constructor only accepts an Activity as the context.
        return (Activity) getContext();
    }

    public String getInstanceName() {
        return instanceName;
    }
    public abstract Bundle getState();
    public abstract void setState(Bundle state);
    public abstract void update();

    //是否需要「更多」動作
    public boolean needActionMore(){
        return false;
    }
    //執行「更多」動作
    public  void passActionMore(){}

    //接收 Activity 回傳結果
    public  void passActivityResult(int requestCode, int resultCode, Intent data){
    }
}
