/*
 * Builds an expandable cloud playlist row with an expand button and rename and remove buttons. All
 * three send clicks through onClick to Tool_MonkeyClick, with this holder as the
 * ItemClickListener. onItemAction picks the action by view id, and each case first calls
 * adapter.toggleItem on the row. Rename then opens an input dialog, remove asks for confirmation
 * before adapter.deleteFolder, and expand only toggles. bind sets the text and chooses the
 * collapse or expand icon from the active flag the caller passes; createView must run first,
 * because bind and the icon methods use the views it finds.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnolin.adapter.AccordionFolderAdapter;
import com.melnolin.custom.component.InputDialog;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class CloudPlaylistHolder implements View.OnClickListener, ItemClickListener {

    private static final String TAG = CloudPlaylistHolder.class.getSimpleName();
    
    private View rootView = null;
    TextView countView = null;
    BCacheImageView coverView = null;
    private TextView nameView;
    Button actionButton = null;
    
    private Context context;
    AccordionFolderAdapter adapter;
    
    public CloudPlaylistHolder(Context context, AccordionFolderAdapter adapter){
        this.context = context;
        this.adapter = adapter;
    }

    public View getRootView(){
    	return rootView;
    }
    
    public void bind(int position, boolean active){
        this.position = position;
        nameView.setText("" + adapter.getFolderName(position));
        countView.setText(adapter.getSongCountLabel(position));
       
        if(active){
           showActiveIcon();
        }else{
           showInactiveIcon();
        }
    }
    

    @Override
    public void onItemAction(int aid, String tag, String property, AdapterView<?> parent,
            View view, int position) {
       // Each case calls toggleItem with the position argument before its action. The dialogs
       // opened here later read the position field instead, which holds whatever row the holder is
       // bound to when their button is pressed.
       switch(view.getId()){
            case R.id.accordion_rename_button:
                LogUtil.info(TAG, " <重命名> ");
                adapter.toggleItem(position);
                new InputDialog(context, new View.OnClickListener() {
                  /**
                   * Validates a new playlist name typed into the EditText, then renames the row at position.
                   */
                  @Override
                  public void onClick(View paramView) {
                    // The cast assumes InputDialog hands over its EditText as the clicked view;
                    // any other view type would throw ClassCastException here.
                    EditText localEditText = (EditText)paramView;
                    String localObject = localEditText.getEditableText().toString();
                    if (localObject != null) {
                      localObject = localObject.trim();
                    }

                    // Checks run in order on the trimmed text. Blank input, for example three
                    // spaces, shows the first toast, and more than ten characters, such as an
                    // eleven-letter name, shows the second; each rejection returns before any
                    // rename.
                    if (null == localObject || "".equals(localObject)) {
                      Tool_Dialog.getInstance().showToast(R.string.mymusic_cloud_create_toast1);
                      return;
                    }if (localObject.length() > 10) {
                      Tool_Dialog.getInstance().showToast(R.string.mymusic_cloud_create_toast2);
                      return;
                    }
                    // The duplicate check and the value handed to the adapter both use the text as
                    // typed, spaces included, not the trimmed copy checked above.
                    if (adapter.containsFolder(localEditText.getEditableText().toString())) {
                      Tool_Dialog.getInstance().showToast("名字已存在");
                      return;
                    }
                    String str = localEditText.getEditableText().toString();
                    // The rename is carried out by adapter.moveSongsToFolder with the row index
                    // and the new name, not by a separate rename call.
                    adapter.moveSongsToFolder(CloudPlaylistHolder.this.position, str);
                  }
                },"重命名歌单","重命名","取消").show();
            	break;
            case R.id.accordion_remove_button:
                LogUtil.info(TAG, " <删除>");
                adapter.toggleItem(position);
                // Nothing is deleted until the positive button is pressed, and by then the row has
                // already been toggled.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("删除歌单");
                builder.setMessage("您确定要删除当前歌单吗？");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes whichever row position names at the moment the button is pressed.
                    adapter.deleteFolder(CloudPlaylistHolder.this.position);
                }
                }); 
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Dialog button that only dismisses.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                        
                builder.create().show();
            	break;
            // The button's icon is not changed here. It changes only when bind or one of the icon
            // methods is called.
            case R.id.cloud_playlist_expand:
                LogUtil.info(TAG, " <展开>");
                adapter.toggleItem(position);
            	break;
            default:
            	break;
       }
        
    }
    
    public void createView(){
        rootView = View.inflate(context, R.layout.holder_cloud_playlist, null);
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        rootView.findViewById(R.id.cloud_playlist_cover_bg).setBackgroundDrawable(
        		SkinResources.getDrawableFromSkin(context, "common_default_clould"));	
        
        // The expand button is kept in a field because showActiveIcon and showInactiveIcon swap
        // its background later.
        actionButton = (Button)rootView.findViewById(R.id.cloud_playlist_expand);
        actionButton.setOnClickListener(this);
        
        rootView.findViewById(R.id.accordion_rename_button).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        rootView.findViewById(R.id.accordion_remove_button).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        // The rename and remove buttons share onClick with the expand button, and onItemAction
        // tells the three apart by view id.
        rootView.findViewById(R.id.accordion_rename_button).setOnClickListener(this);
        rootView.findViewById(R.id.accordion_remove_button).setOnClickListener(this);
        coverView = (BCacheImageView)rootView.findViewById(R.id.cloud_playlist_cover);
        
        nameView = (TextView)rootView.findViewById(R.id.cloud_playlist_name);  
        countView = (TextView)rootView.findViewById(R.id.cloud_playlist_count);
    }
    
    public void showActiveIcon(){
        actionButton.setBackgroundResource(R.drawable.btn_collapse);
    }
    
    public void showInactiveIcon(){
        actionButton.setBackgroundResource(R.drawable.btn_expand);
    }
    
    int position;
    
    @Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null,
				null, null, v, position, this);		
	}

}
