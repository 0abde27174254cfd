/*
 * Lets the user review and edit a share message before it is handed to a named third-party
 * platform. onCreate takes the pending request from a static holder, fills the text fields and the
 * optional picture, and wires the share button to send the edited request to the platform named in
 * the intent. The back key instead dispatches a share event and closes the screen. Activity
 * results and the start and stop lifecycle calls are forwarded to the platform singleton.
 */
package com.tellano.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.ShareEvent;
import com.tellano.manager.ShareManager;
import com.tellano.utils.ResourcesUtil;

public class ShareActivity extends Activity
{
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    TellanoController.getInstance().getEventManager()
      .dispatchEvent(new ShareEvent(4, null));
    finish();
  }

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Orientation value 2 locks landscape and 1 locks portrait; any other value leaves the
    // requested orientation unchanged.
    if (TellanoController.getInstance().getScreenOrientation() == 2)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    else if (TellanoController.getInstance().getScreenOrientation() == 1)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(ResourcesUtil.getLayoutId(this, "sevenga_origin_share_view"));
    Intent intent = getIntent();
    // The holder is cleared right after it is read, so each request is consumed by one activity
    // instance; a later launch with no new request finds null and finishes.
    final ShareManager.ShareRequest request = ShareManager.ShareRequest.Holder.sRequest;
    ShareManager.ShareRequest.Holder.sRequest = null;
    if (request == null) { // made again after the process died: the request is gone
      finish();
      return;
    }
    final String platformName = intent.getStringExtra("platform_name");
    final EditText shareMessage = (EditText)findViewById(ResourcesUtil.getId(this, "sevenga_share_edittext"));
    shareMessage.setText(request.getMessage());
    ((TextView)findViewById(ResourcesUtil.getId(this, "sevenga_share_appname"))).setText(request.getAppName());
    ((TextView)findViewById(ResourcesUtil.getId(this, "sevenga_share_description"))).setText(request.getDescription());
    ((TextView)findViewById(ResourcesUtil.getId(this, "sevenga_share_caption"))).setText(request.getCaption());
    findViewById(ResourcesUtil.getId(this, "sevenga_share_sharebtn"))
      .setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			  // The edited text is copied back into the request before it is passed on, so the
			  // platform receives what the user typed rather than the original message.
			  request.setMessage(shareMessage.getText().toString());
		      TellanoController.getInstance().getThirdPlatformManager()
		        .getThirdPlatformByName(platformName)
		        .requestShare(request);
		      
		      ShareActivity.this.finish();
		}
	});
    // With no bitmap, the image view is set to GONE so it takes no space in the layout.
    if (request.getPictureSource() != null)
      ((ImageView)findViewById(ResourcesUtil.getId(this, "sevenga_share_image"))).setImageBitmap(request.getPictureSource());
    else
      findViewById(ResourcesUtil.getId(this, "sevenga_share_image")).setVisibility(View.GONE);
  }

  protected void onStart()
  {
    TellanoPlatform.getInstance().onActivityStart();
    super.onStart();
  }

  protected void onStop()
  {
    TellanoPlatform.getInstance().onActivityStop();
    super.onStop();
  }
}
