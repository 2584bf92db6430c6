/*
 * Runs the main screen: a sliding menu, a content area holding a stack of pages, a bottom bar, and
 * overlay containers for the play page and the play list. onEvent is the entry point for UI
 * events; while busy is false it sets busy and dispatches on the event code to page opening
 * (handlePageEvent), back navigation (handleNavigation), menu toggling or overlay show and hide,
 * and the animation, dialog or menu callbacks clear busy when the transition ends. The history
 * lives in ParamStack, each entry an Object[] whose first element is a UIEvent carrying the page
 * id as text in param1, and the send helpers post lifecycle events 8 to 15 to the top or
 * second-from-top entry. init must run before attach or any event, because it looks up the
 * containers and creates the song and folder models.
 */
package com.melnolin.vc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.FVCBase;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.VCBase;
import com.melnolin.framework.ui.slidingmenu.SlidingMenu;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.UserSession;
import com.melnolin.vc.config.VCConfig;

import java.io.File;
import java.io.FileInputStream;

/**
 * 主页面，控制菜单、播放条、播放页、播放列表的显示与隐藏，以及管理页面的栈等。
 */

public class PSC extends FVCBase implements View.OnClickListener, ItemClickListener,
		SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener, SlidingMenu.OnOpenListener,
		SlidingMenu.OnOpenedListener {

	String TAG = PSC.class.getSimpleName();

	/**
	 * Set through setSlidingMenu; the data listeners, updateMenuHeader and refreshAvatar
	 * dereference it directly, so it must be set before any of them run.
	 */
	SlidingMenu slidingMenu = null;
	/**
	 * Holds the page views; the last child is the page on screen, and after each transition child
	 * 0 is removed so normally only the destination page remains.
	 */
	FVCBase contentContainer = null;
	LVCBase bottomBarContainer = null;
	FVCBase playPageContainer = null;
	FVCBase playListContainer = null;
	Button actionButton = null;

	/**
	 * Menu id of the page currently shown; onClose and onClosed compare it with the persisted
	 * slidingmenuselectid to detect that a different menu entry was chosen.
	 */
	int selectedMenuId = R.id.slidingmenu_select_all;
	/**
	 * Gate for onEvent: set when an event other than 10006 is accepted and cleared by the end of
	 * the resulting animation, dialog, menu callback or an immediate branch, so events arriving
	 * mid-transition are dropped.
	 */
	boolean busy = false;

	// 播放页与播放列表页的显示状态
	boolean playPageVisible = false;
	boolean playListVisible = false;

	DmNSong songData = null;
	FolderModel folderData = null;

	/**
	 * Reason 10 is the one loadSongs passes to requestLoad, so only that load updates
	 * header_local_count: with the model count on success and 0 on any other code.
	 */
	DataModelListener songListener = new DataModelListener() {

		@Override
		public void onDataChanged(int type, int reason, int code) {
			if (code == DataModelListener.RET_SUCCESS) {
				if (reason == 10) {
					((TextView) slidingMenu.getMenuView().findViewById(
							R.id.header_local_count))
							.setText("" + songData.getCount());
				}
			} else {
				if (reason == 10) {
					((TextView) slidingMenu.getMenuView().findViewById(
							R.id.header_local_count)).setText("0");
				}
			}
		}
	};

	/**
	 * Reason 13 matches the request in loadFolders. On success the counter shows the pvalue field
	 * of the first entry rather than the entry count; an empty model or a failed load shows 0.
	 */
	DataModelListener folderListener = new DataModelListener() {

		@Override
		public void onDataChanged(int type, int reason, int code) {
			if (code == DataModelListener.RET_SUCCESS) {
				if (reason == 13) {
					folderData.updateCount();
					if (folderData.getCount() > 0) {
						((TextView) slidingMenu.getMenuView().findViewById(
								R.id.header_collect_count)).setText("" + folderData.getEntry(0).getValue("pvalue"));
					} else {
						((TextView) slidingMenu.getMenuView().findViewById(R.id.header_collect_count)).setText("0");
					}
				}
			} else {
				if (reason == 13) {
					((TextView) slidingMenu.getMenuView().findViewById(
							R.id.header_collect_count)).setText("0");
				}
			}
		}
	};

	/**
	 * The list stays visible while it animates out and is made invisible only once the animation
	 * ends, which also releases busy.
	 */
	Animation.AnimationListener hideListListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (playListContainer != null) {
				playListContainer.setVisibility(View.INVISIBLE);
				busy = false;
			}
		}
	};

	/**
	 * Same as hideListListener for the play page, and additionally posts UI message 119 tagged
	 * with page_play through SlidingMenuHelper after the page is hidden.
	 */
	Animation.AnimationListener hidePageListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (playPageContainer != null) {
				playPageContainer.setVisibility(View.INVISIBLE);
				SlidingMenuHelper.postUiMessage(119, -1, null, null, null, R.id.page_play);
				busy = false;
			}
		}
	};

	/**
	 * 播放页与列表页显示动画的回调
	 */
	Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// No cleanup is needed here because showPlayPage and showPlayList set the container
			// visible right after starting the animation.
			busy = false;
		}
	};

	/**
	 * 页面返回动画的回调，结束时出栈并释放不再显示的页面
	 */
	Animation.AnimationListener pushListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Used by showPage when going back; the stack still holds the page being left on top,
			// so 12 reaches that page and 14 the page being returned to.
			sendTopEvent12();
			sendPrevEvent14();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			sendTopEvent13();
			sendPrevEvent15();
			// The pop comes after 13 and 15 so those events still find the leaving page on top and
			// the returning page beneath it.
			ParamStack.pop();
			// attachPage appended the destination page, so child 0 is the page being left;
			// removing it leaves only the destination.
			if (contentContainer.getChildCount() > 1) {
				contentContainer.removeViewAt(0);
			}
			busy = false;
		}
	};

	/**
	 * 页面推出动画结束的回调，负责释放不再显示的无用页面
	 */
	Animation.AnimationListener popListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Used by handlePageEvent after the new entry is pushed, so 8 reaches the new page and
			// 10 the page it covers; 9 and 11 follow at the end.
			sendTopEvent8();
			sendPrevEvent10();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			sendTopEvent9();
			sendPrevEvent11();
			if (contentContainer.getChildCount() > 1) {
				contentContainer.removeViewAt(0);
			}
			busy = false;
		}
	};

	/**
	 * Only sets a white background; child views are looked up later in init.
	 */
	public PSC(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Starts the hide animation only; visibility and busy change in hideListListener, and the
	 * caller flips playListVisible.
	 */
	private void hidePlayList() {
		if (playListContainer != null) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.listview_frame_hide);
			anim.setAnimationListener(hideListListener);
			playListContainer.startAnimation(anim);
		}
	}

	/**
	 * Token status 0 is treated as logged in: the login prompt is swapped for the logged-in block
	 * showing the stored localusername, and the avatar is read from the current user folder, then
	 * the uid folder, then avatar.png. Any other status restores the logged-out header with the
	 * default head image.
	 */
	private void updateMenuHeader() {
		if (UserSession.getTokenStatus() == 0) {
			slidingMenu.getMenuView().findViewById(R.id.slidingmenu_login).setVisibility(View.GONE);
			slidingMenu.getMenuView().findViewById(R.id.slidingmenu_logined).setVisibility(View.VISIBLE);
			TextView nickNameView = (TextView) slidingMenu.getMenuView().findViewById(R.id.slidingmenu_logined_nickname);
			nickNameView.setText(ConfigManager.getInstance().getConfig("localusername"));
			nickNameView.setVisibility(View.VISIBLE);
			slidingMenu.getMenuView().findViewById(R.id.header_local_list_arrow).setVisibility(View.VISIBLE);

			ImageView avatarView = (ImageView) slidingMenu.getMenuView().findViewById(R.id.header_avatar);
			String avatarPath = ConfigManager.getCurrentUser() + File.separator + ConfigManager.getInstance().getConfig("uid") + File.separator + "avatar.png";

			Bitmap bitmap = null;
			// A missing or unreadable file and an out-of-memory error are both caught and leave
			// bitmap null, which falls back to the logged-out head image; gc is requested only
			// after out-of-memory.
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(avatarPath)));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
			if (bitmap == null || bitmap.isRecycled()) {
				if (avatarView != null) {
					avatarView.setImageBitmap(null);
					Drawable bgImg = SkinResources.getDrawableFromSkin(getContext(), "slidingmenu_head_unlog");
					avatarView.setBackgroundDrawable(bgImg);
				}
			} else {
				if (avatarView != null) {
					avatarView.setImageBitmap(bitmap);
					Drawable bgImg = SkinResources.getDrawableFromSkin(getContext(), "play_bar_ablum_bg");
					avatarView.setBackgroundDrawable(bgImg);
				}
			}
		}
		if (UserSession.getTokenStatus() != 0) {
			slidingMenu.getMenuView().findViewById(R.id.slidingmenu_login).setVisibility(View.VISIBLE);
			slidingMenu.getMenuView().findViewById(R.id.slidingmenu_logined).setVisibility(View.GONE);
			TextView nickNameView = (TextView) slidingMenu.getMenuView().findViewById(R.id.slidingmenu_logined_nickname);
			nickNameView.setText("");
			nickNameView.setVisibility(View.GONE);
			slidingMenu.getMenuView().findViewById(R.id.header_local_list_arrow).setVisibility(View.GONE);

			ImageView avatarView = (ImageView) slidingMenu.getMenuView().findViewById(R.id.header_avatar);
			if (avatarView != null) {
				avatarView.setImageBitmap(null);
				Drawable bgImg = SkinResources.getDrawableFromSkin(getContext(), "slidingmenu_head_unlog");
				avatarView.setBackgroundDrawable(bgImg);
			}
		}
	}

	/**
	 * busy stays set while the dialog is up; cancel and the negative button clear it, while the
	 * positive button unregisters the network receiver and finishes the current activity.
	 */
	private void confirmExit() {
		new AlertDialog.Builder(context).setTitle("退出").setMessage("您确定要退出么？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkMonitor.getInstance().unregisterReceiver();
				OMApplication.getInstance().getCurrentActivity().finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				busy = false;
				dialog.dismiss();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				busy = false;
			}
		}).create().show();
	}

	/**
	 * Entries are one-element arrays whose UIEvent keeps the page id as decimal text, which the
	 * send helpers parse back with Integer.parseInt.
	 */
	private void pushStackEntry(int pageId, Object data) {
		UIEvent newUie = new UIEvent();
		newUie.param1 = String.valueOf(pageId);
		newUie.data = data;
		ParamStack.push(new Object[] { newUie });
	}

	/**
	 * Returns to the page below the top. A null pageId means there is nothing to go back to, so
	 * only busy is cleared. With animId set all lifecycle events, the old view removal and the pop
	 * happen at once; otherwise the destination, now the last child, plays view_push_animation and
	 * the page being left plays bottom_minus_50, with pushListener finishing the work.
	 */
	private void showPage(String pageId, String animId) {
		if (pageId == null) {
			busy = false;
			return;
		}
		attachPage(Integer.parseInt(pageId));
		if (animId != null) {
			// 不做动画，直接切换
			sendTopEvent12();
			sendPrevEvent14();
			// Here removal happens between the start events (12, 14) and the end events (13, 15),
			// and the pop comes last, matching pushListener's order.
			if (contentContainer.getChildCount() > 1) {
				contentContainer.removeViewAt(0);
			}
			sendTopEvent13();
			sendPrevEvent15();
			ParamStack.pop();
			busy = false;
		} else {
			Animation ia = null;
			View topView = null;
			if (contentContainer.getChildCount() > 0) {
				topView = contentContainer.getChildAt(contentContainer.getChildCount() - 1);
				ia = AnimationUtils.loadAnimation(getContext(), R.anim.view_push_animation);
				ia.setAnimationListener(pushListener);
			}
			View bottomView = null;
			if (contentContainer.getChildCount() > 1) {
				bottomView = contentContainer.getChildAt(contentContainer.getChildCount() - 2);
			}
			if (bottomView != null) {
				bottomView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_minus_50));
			}
			if (topView != null) {
				topView.startAnimation(ia);
			}
		}
	}

	/**
	 * Compares the given id with param1 of the top entry as strings; an empty stack or a null top
	 * event gives false. pageId must not be null.
	 */
	private boolean isTopPage(String pageId) {
		Object[] objs = ParamStack.peek();

		if (objs != null) {
			UIEvent topUie = (UIEvent) objs[0];

			if (topUie != null) {
				if (pageId.equals(topUie.param1)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when the event targets the page already on top; onEvent then only resends 8 and 9
	 * instead of stacking the same page again.
	 */
	private boolean isCurrentPage(UIEvent uie) {
		if (uie == null) {
			return false;
		}

		if (uie.param1 == null) {
			return false;
		}

		Object[] objs = ParamStack.peek();

		if (objs != null && objs.length > 0) {
			UIEvent topUie = (UIEvent) objs[0];

			if (uie.param1.equals(topUie.param1)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 只有页面事件需要处理特别的过渡动画
	 *
	 * @param uie
	 */
	private void handlePageEvent(UIEvent uie) {
		if (uie == null) {
			return;
		}
		if (uie.param1 == null) {
			return;
		}

		// param1 is the page to open, param2 set means switch without animation, and param3 can
		// request that the whole stack be reset first.
		int pageId = Integer.parseInt(uie.param1);
		// When param3 equals the literal here, every stacked page from top to bottom is sent 13
		// and the stack is emptied, so the new page becomes the only entry and no 10 or 11 events
		// are sent.
		if (uie.param3 != null && "－1".equals(uie.param3)) {
			int num = ParamStack.size();

			for (int i = num - 1; i >= 0; i--) {
				Object[] objs1 = ParamStack.get(i);

				UIEvent s = (UIEvent) objs1[0];
				int topId = Integer.parseInt(s.param1);

				// 页面卸载通知
				UIEvent pageUnInstall = new UIEvent(topId, 13);
				UIEventBus.getInstance().post(pageUnInstall);
			}
			ParamStack.clear();
		}

		// 参数加入UI栈
		pushStackEntry(pageId, uie.data);
		// 页面安装
		attachPage(pageId);

		// 重置要显示的页面
		if (uie.param2 != null) {
			// 不做动画，直接切换
			sendTopEvent8();
			sendPrevEvent10();
			// With two children the covered page at index 0 is removed between the start events
			// (8, 10) and the end events (9, 11).
			if (contentContainer.getChildCount() > 1) {
				contentContainer.removeViewAt(0);
			}
			sendTopEvent9();
			sendPrevEvent11();
			busy = false;
		} else {
			Animation topA = null;
			View topView = null;
			// The new page (last child) plays view_pop_animation, whose listener sends the
			// lifecycle events and removes the covered page, which meanwhile plays
			// bottom_50_normal.
			if (contentContainer.getChildCount() > 0) {
				topView = contentContainer.getChildAt(contentContainer.getChildCount() - 1);
				topA = AnimationUtils.loadAnimation(getContext(), R.anim.view_pop_animation);
				topA.setAnimationListener(popListener);
			}
			View btmView = null;
			if (contentContainer.getChildCount() > 1) {
				btmView = contentContainer.getChildAt(contentContainer.getChildCount() - 2);
			}
			if (topView != null) {
				topView.startAnimation(topA);
			}
			if (btmView != null) {
				btmView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_50_normal));
			}
		}
	}

	/**
	 * 页面安装
	 *
	 * @param pageId
	 */
	private void attachPage(int pageId) {
		// 设置子页面显示
		View subpage = (View) viewManager.findView(pageId);

		if (subpage != null) {
			if (VCConfig.isViewId(pageId)) {
				bottomBarContainer.setVisibility(View.GONE);
			} else {
				bottomBarContainer.setVisibility(View.VISIBLE);
			}

			ViewGroup parent = (ViewGroup) subpage.getParent();
			if (parent != null) {
				parent.removeView(subpage);
			}
			contentContainer.addView(subpage);
		}
	}

	/**
	 * 页面动作在这里处理
	 *
	 * @param uie
	 */
	private void handleNavigation(UIEvent uie) {
		if (uie == null || ParamStack.isEmpty()) {
			LogUtil.error(TAG, "UECItem 参数有误");
			return;
		}

		// A null or ASCII "-1" param3 means one step back. The page below the top takes over this
		// event's data and param2 before it is shown. With a single entry, topStr stays null and
		// showPage only clears busy.
		if (uie.param3 == null || "-1".equals(uie.param3)) {
			String topStr = null;
			if (ParamStack.size() > 1) {
				Object[] objs1 = ParamStack.get(ParamStack.size() - 2);
				UIEvent s = (UIEvent) objs1[0];
				s.data = uie.data;
				s.param2 = uie.param2;
				topStr = s.param1;
			}

			showPage(topStr, uie.param2);
			return;
		}

		// Otherwise param3 names the page to return to. If it is directly below the top, that
		// entry takes over the event's data and param2 and showPage returns to it.
		if (ParamStack.size() > 1) {
			Object[] objs1 = ParamStack.get(ParamStack.size() - 2);
			UIEvent s = (UIEvent) objs1[0];

			if (s.param1.equals(uie.param3)) {
				s.data = uie.data;
				s.param2 = uie.param2;

				showPage(uie.param3, uie.param2);
			} else {
				// 通知次栈顶页面并将其移出栈，再继续处理
				UIEvent pageDetaching = new UIEvent(Integer.parseInt(s.param1), 12);
				UIEventBus.getInstance().post(pageDetaching);
				UIEvent pageDetached = new UIEvent(Integer.parseInt(s.param1), 13);
				UIEventBus.getInstance().post(pageDetached);

				// Each recursion removes one entry below the top. Example: stack A, B, C with
				// target A: B gets 12 and 13 and is removed, giving A, C; on the next call A
				// matches and showPage(A) runs.
				ParamStack.removeAt(ParamStack.size() - 2);

				handleNavigation(uie);
			}
		} else {
			// Only the top entry remains, so the target is inserted beneath it and showPage
			// returns to it as if it had been there. Example: stack C with target A becomes A, C.
			Object[] objs1 = ParamStack.pop();
			// 要返回到的页面重新放入栈
			pushStackEntry(Integer.parseInt(uie.param3), uie.data);
			// 当前页重新放入栈
			ParamStack.push(objs1);

			showPage(uie.param3, uie.param2);
		}
	}

	/**
	 * 查找原来菜单的索引.
	 *
	 * @param menuId
	 *            菜单ID
	 */
	private int findMenuIndex(int menuId) {
		// Column 0 of each viewLayoutTable row holds a menu id and column 3 the page shown for it;
		// returns the first matching row index or -1.
		for (int i = 0; i < VCConfig.viewLayoutTable.length; i++) {
			if (menuId == VCConfig.viewLayoutTable[i][0]) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Appends the bar found by id, then calls attach on every VCPlayBar child, including ones
	 * added earlier.
	 */
	private void addBottomBar(int id) {
		View bar = (View) viewManager.findView(id);
		bottomBarContainer.addView(bar);
		int count = bottomBarContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View item = bottomBarContainer.getChildAt(i);
			if (item instanceof VCPlayBar) {
				((VCPlayBar) item).attach();
			}
		}
	}

	/**
	 * Rebuilds the content from selectedMenuId: clears the views, shows the row's page, pushes it
	 * as an entry without data and sends it 8 and 9 with no animation. ParamStack is not cleared
	 * here, so the entry goes on top of whatever is already stacked.
	 */
	private void restoreSelectedPage() {
		int menuIndex = findMenuIndex(selectedMenuId);
		if (menuIndex <= -1) {
			LogUtil.error(TAG, "slidingmenuselecteid is error");
		} else {
			clearContent();

			if (VCConfig.isViewId(VCConfig.viewLayoutTable[menuIndex][3])) {
				bottomBarContainer.setVisibility(View.GONE);
			} else {
				bottomBarContainer.setVisibility(View.VISIBLE);
			}

			VCBase subpage = viewManager.findView(VCConfig.viewLayoutTable[menuIndex][3]);
			contentContainer.addView((View) subpage);
			pushStackEntry(VCConfig.viewLayoutTable[menuIndex][3], null);
			sendTopEvent8();
			sendTopEvent9();
		}
	}

	/**
	 * IllegalArgumentException from removeAllViews is swallowed so the rebuild continues.
	 */
	private void clearContent() {
		try {
			contentContainer.removeAllViews();
		} catch (IllegalArgumentException e) {}
	}

	// 以下方法向栈顶或次栈顶页面发送对应编号的事件
	final void sendPrevEvent14() {
		if (ParamStack.size() > 1) {
			Object[] objs = ParamStack.get(ParamStack.size() - 2);

			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 14);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}
	}

	/**
	 * Sent to the page being left when a back transition starts; 13 follows when it ends and also
	 * serves as the unload notice when the stack is cleared.
	 */
	final void sendTopEvent12() {
		if (ParamStack.size() > 0) {
			Object[] objs = ParamStack.peek();
			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 12);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}

	}

	/**
	 * Sent to the page being returned to when a back transition ends, after 14 at its start.
	 */
	final void sendPrevEvent15() {
		if (ParamStack.size() > 1) {
			Object[] objs = ParamStack.get(ParamStack.size() - 2);
			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 15);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}
	}

	final void sendTopEvent13() {
		if (ParamStack.size() > 0) {
			Object[] objs = ParamStack.peek();
			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 13);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}
	}

	/**
	 * Sent to the top page as it is shown: at the start of a forward transition, when the current
	 * page is reopened and when a menu choice installs a new root page.
	 */
	final void sendTopEvent8() {
		if (ParamStack.size() > 0) {
			Object[] objs = ParamStack.peek();
			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 8);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}

	}

	/**
	 * Sent to the page beneath a newly pushed page when the transition starts; 11 follows at the
	 * end.
	 */
	final void sendPrevEvent10() {
		if (ParamStack.size() > 1) {
			Object[] objs = ParamStack.get(ParamStack.size() - 2);
			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 10);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}
	}

	final void sendPrevEvent11() {
		if (ParamStack.size() > 1) {
			Object[] objs = ParamStack.get(ParamStack.size() - 2);
			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 11);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}
	}

	/**
	 * Completion counterpart of 8; onClosed sends it after a menu switch because onClose sends
	 * only 8.
	 */
	final void sendTopEvent9() {
		if (ParamStack.size() > 0) {
			Object[] objs = ParamStack.peek();
			if (objs != null) {
				UIEvent uievent = (UIEvent) objs[0];
				if (uievent != null) {
					int pageId = Integer.parseInt(uievent.param1);
					UIEvent uie = new UIEvent(pageId, 9);
					uie.data = uievent.data;
					UIEventBus.getInstance().post(uie);
				}
			}
		}
	}

	/**
	 * attach runs on each VCPlayPage child before the container appears; the container is made
	 * visible right after the animation starts, and showAnimListener only clears busy.
	 */
	private void showPlayPage() {
		if (playPageContainer != null) {
			int len = playPageContainer.getChildCount();
			for (int i = 0; i < len; i++) {
				View item = playPageContainer.getChildAt(i);
				if (item instanceof VCPlayPage) {
					((VCPlayPage) item).attach();
				}
			}
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.listview_frame_show);
			anim.setAnimationListener(showAnimListener);
			playPageContainer.startAnimation(anim);
			playPageContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the hide animation; hidePageListener makes the page invisible and clears busy.
	 */
	private void hidePlayPage() {
		if (playPageContainer != null) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.listview_frame_hide);
			anim.setAnimationListener(hidePageListener);
			playPageContainer.startAnimation(anim);
		}
	}

	/**
	 * Same as showPlayPage for VCPlayList children of the list container.
	 */
	private void showPlayList() {
		if (playListContainer != null) {
			int len = playListContainer.getChildCount();
			for (int i = 0; i < len; i++) {
				View item = playListContainer.getChildAt(i);
				if (item instanceof VCPlayList) {
					((VCPlayList) item).attach();
				}
			}
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.listview_frame_show);
			anim.setAnimationListener(showAnimListener);
			playListContainer.startAnimation(anim);
			playListContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Passes the clicked view to Tool_MonkeyClick with this object as the listener argument.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	/**
	 * Runs when the menu starts closing. If the persisted slidingmenuselectid differs from the
	 * shown one, every stacked page gets 13 from the top down, stack and views are cleared, and
	 * the page in column 3 of the selected row becomes the single root with event 8. onClosed then
	 * records the new id and sends 9.
	 */
	@Override
	public void onClose() {
		if (selectedMenuId != DeviceParams.getInstance().getInt("slidingmenuselectid")) {
			int num = ParamStack.size();

			for (int i = num - 1; i >= 0; i--) {
				Object[] objs = ParamStack.get(i);

				UIEvent s = (UIEvent) objs[0];
				int pageId = Integer.parseInt(s.param1);

				// 页面卸载通知
				UIEvent pageUnInstall = new UIEvent(pageId, 13);
				UIEventBus.getInstance().post(pageUnInstall);
			}

			ParamStack.clear();

			clearContent();
			// 完成新页面安装
			int index = findMenuIndex(DeviceParams.getInstance().getInt("slidingmenuselectid"));
			if (VCConfig.isViewId(VCConfig.viewLayoutTable[index][3])) {
				bottomBarContainer.setVisibility(View.GONE);
			} else {
				bottomBarContainer.setVisibility(View.VISIBLE);
			}

			VCBase subpage = viewManager.findView(VCConfig.viewLayoutTable[index][3]);
			contentContainer.removeView((View) subpage);
			contentContainer.addView((View) subpage);
			pushStackEntry(VCConfig.viewLayoutTable[index][3], null);
			sendTopEvent8();
		}
		// The action button shown in onOpen is hidden again on every close.
		actionButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemAction(int type, String param, String param2, AdapterView<?> parent, View view, int position) {
		// Only the action button reacts; the other arguments are ignored.
		if (view.getId() == R.id.app_action_button) {
			SlidingMenuHelper.postMessageSeven();
		}
	}

	/**
	 * Fills the overlay containers after init; the play list is cast to VCPlayList and put in mode
	 * 0, and the play bar is added whether or not either page is given.
	 */
	public void addPages(LVCBase playPage, LVCBase playList) {
		if (playPage != null) {
			playPageContainer.addView(playPage);
		}
		if (playList != null) {
			((VCPlayList) playList).setMode(0);
			playListContainer.addView(playList);
		}
		addBottomBar(R.id.page_play_bar);
	}

	@Override
	public void onEvent(UIEvent uie) {
		// Type 10006 refreshes the menu header and counters and bypasses busy. Any other type is
		// handled only when busy is false and dispatched on code; each branch either clears busy
		// itself or leaves it to a callback.
		if (uie == null) {
			return;
		}

		switch (uie.type) {
		case 10006:
			// 刷新菜单头部与计数
			updateMenuHeader();
			loadSongs();
			loadFolders();
			break;
		default:
			if (!busy) {
				if (!busy) {
					busy = true;
				}
				// 动作只在指定页面是栈顶的时候才处理
				if (uie.param4 != null && !isTopPage(uie.param4)) {
					busy = false;
					return;
				}

				switch (uie.code) {
				case 0:
					OMApplication.getInstance().quitAll();
					busy = false;
					break;
				// Code 1 opens param1. When the play page is open it is hidden as well, and busy
				// is left set in that case because hidePageListener clears it when the animation
				// ends.
				case 1:
					// 是否一样的页面
					if (isCurrentPage(uie)) {
						sendTopEvent8();
						sendTopEvent9();
						if (!playPageVisible) {
							busy = false;
						}
					} else {
						handlePageEvent(uie);
					}
					// 强制收起播放页
					if (playPageVisible) {
						playPageVisible = false;
						hidePlayPage();
					}
					break;
				case 2:
					handleNavigation(uie);
					break;
				case 3:
					busy = false;
					break;
				// Code 7 toggles the menu; busy is released by onOpened or onClosed.
				case 7:
					// 切换菜单开关
					if (slidingMenu != null) {
						if (slidingMenu.isMenuOpened()) {
							slidingMenu.closeMenu();
						} else {
							slidingMenu.openMenu();
						}
					}
					break;
				// Code 16 toggles the play page; the flag flips at once while visibility follows
				// the animation.
				case 16:
					// 切换播放页
					if (playPageContainer != null) {
						if (playPageVisible) {
							hidePlayPage();
						} else {
							showPlayPage();
						}
						playPageVisible = !playPageVisible;
					}
					break;
				// Code 17 carries the chosen menu id as an Integer in data. A menu id found in
				// column 0 of viewLayoutTable is persisted as slidingmenuselectid and the menu is
				// closed, so onClose and onClosed perform the page switch.
				case 17:
					// 菜单项被选中
					int menuId = (Integer) uie.data;
					if (R.id.menu_exit == menuId) {
						// 退出
						confirmExit();
						break;
					}

					for (int i = 0; i < VCConfig.viewLayoutTable.length; i++) {
						if (menuId == VCConfig.viewLayoutTable[i][0]) {
							if (VCConfig.viewLayoutTable[i][0] == R.id.header_avatar
									&& UserSession.getTokenStatus() != 0) {
								// 如果未登录，去我的云测新建登陆界面
								menuId = R.id.page_login_MyMusicCloudLogin;
							}
							DeviceParams.getInstance().putInt("slidingmenuselectid", menuId);
							if (playPageVisible) {
								playPageVisible = false;
								hidePlayPage();
							}
							slidingMenu.closeMenu();
							break;
						}
					}
					// No menu animation follows this choice, so busy is released here; the id is
					// recorded as selectedMenuId and the cloud list is refreshed if that view
					// exists.
					if (menuId == R.id.header_login_button) {
						// 退出登陆
						UserSession.showLogoutDialog();
						selectedMenuId = menuId;
						busy = false;
						// 刷新我的云测列表
						VCMyMusicCloud mmc = ((VCMyMusicCloud) viewManager.findView(R.id.vc_id_mymusic_cloud));
						if (mmc != null) {
							mmc.refreshList();
						}
					}
					break;
				// Code 18 is the same toggle as 16, applied to the play list.
				case 18:
					// 切换播放列表
					if (playListContainer != null) {
						if (playListVisible) {
							hidePlayList();
						} else {
							showPlayList();
						}
						playListVisible = !playListVisible;
					}
					break;
				default:
					busy = false;
					break;
				}
			}
			break;
		}
	}

	/**
	 * Registers this object for all four menu callbacks; must be called before any menu event or
	 * header update.
	 */
	public void setSlidingMenu(SlidingMenu menu) {
		slidingMenu = menu;
		menu.setOnClosedListener(this);
		menu.setOnCloseListener(this);
		menu.setOnOpenedListener(this);
		menu.setOnOpenListener(this);
	}

	@Override
	public void onOpen() {
		actionButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClosed() {
		// Runs after onClose, so the selected page has already been installed; here the new id is
		// recorded and 9 completes the 8 sent in onClose.
		if (selectedMenuId != DeviceParams.getInstance().getInt("slidingmenuselectid")) {
			selectedMenuId = DeviceParams.getInstance().getInt("slidingmenuselectid");
			sendTopEvent9();
		}
		busy = false;
	}

	@Override
	public void onOpened() {
		busy = false;
	}

	@Override
	public void init() {
		super.init();

		// The casts expect the layout to hold these ids with these view types.
		contentContainer = (FVCBase) findViewById(R.id.swap_wrapper);
		bottomBarContainer = (LVCBase) findViewById(R.id.bottom_wrapper);
		playPageContainer = (FVCBase) findViewById(R.id.playpage_wrapper);
		playListContainer = (FVCBase) findViewById(R.id.playlist_wrapper);
		actionButton = (Button) findViewById(R.id.app_action_button);
		actionButton.setOnClickListener(this);

		// Both models report to the listeners above, which update the menu header counters.
		folderData = new FolderModel("130", folderListener);
		folderData.setSubKey("00");
		songData = new DmNSong(context, songListener);
	}

	@Override
	public void attach() {
		super.attach();
		// Shows the selected page first, then requests song and folder counts for the menu header.
		restoreSelectedPage();

		loadSongs();
		loadFolders();
	}

	@Override
	public void release() {
		// Only refreshes the menu avatar and login block.
		refreshAvatar();
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isPlayListVisible() {
		return playListVisible;
	}

	public boolean isPlayPageVisible() {
		return playPageVisible;
	}

	public void loadFolders() {
		// Loads only when token status is 0; reason 13 routes the result to folderListener.
		// Otherwise the collect count is left as it was.
		if (UserSession.getTokenStatus() == 0) {
			if (folderData != null) {
				folderData.clearAll();
			}
			folderData.requestLoad(1073741824, 13);
		}
	}

	public void loadSongs() {
		if (songData != null) {
			songData.clearSongs();
		}
		// Reason 10 routes the result to songListener, which writes header_local_count.
		songData.requestLoad(1073741824, 10);
	}

	public void refreshAvatar() {
		// The logged-out branch here does not hide the logged-in block or the arrow as
		// updateMenuHeader does, and the logged-in branch changes the avatar only when decoding
		// fails.
		if (UserSession.getTokenStatus() != 0) {
			slidingMenu.getMenuView().findViewById(R.id.slidingmenu_login).setVisibility(View.VISIBLE);
			TextView nickNameView = (TextView) slidingMenu.getMenuView().findViewById(R.id.slidingmenu_logined_nickname);
			nickNameView.setText("");
			nickNameView.setVisibility(View.GONE);
			ImageView headView = ((ImageView) slidingMenu.getMenuView().findViewById(R.id.header_avatar));
			if (headView != null) {
				headView.setImageBitmap(null);
				Drawable bgImg = SkinResources.getDrawableFromSkin(getContext(), "slidingmenu_head_unlog");
				headView.setBackgroundDrawable(bgImg);
			}
		} else {
			// menu头像
			String avatarPath = ConfigManager.getCurrentUser() + File.separator + ConfigManager.getInstance().getConfig("uid") + File.separator + "avatar.png";

			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(avatarPath)));
			} catch (Exception e) {
				e.printStackTrace();

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
			if (bitmap == null || bitmap.isRecycled()) {
				ImageView avatarView = (ImageView) slidingMenu.getMenuView().findViewById(R.id.header_avatar);

				if (avatarView != null) {
					avatarView.setImageBitmap(null);
					Drawable bgImg = SkinResources.getDrawableFromSkin(getContext(), "slidingmenu_head_unlog");
					avatarView.setBackgroundDrawable(bgImg);
				}
			}
		}
	}
}
