/*
 * setContentView wraps the requested layout in a drawer frame, placing it in the frame's view
 * container and building a DrawerPageController over the DrawerLayout. Every push or pop of a page
 * first clears the controller's listener and locks both drawers closed. The drawers stay locked
 * until a page unlocks them through getDrawerController. The controller maps its two drawer
 * containers to DrawGravity, keeps an optional CheckBox per side in step with open and close
 * events, and forwards those events to one listener.
 */
package com.evlanix.android.gui.page;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evlanix.android.R;

/**
 * A PageActivity with a drawer on each side. The drawers are locked and emptied of listeners on
 * every page change; the page shown fills and unlocks them through getDrawerController().
 */
public abstract class DrawerPageActivity extends PageActivity {

	public enum DrawGravity {
		LEFT, RIGHT
	}

	private DrawerPageController mDrawerController;

	@Override
	public void setContentView(int layoutResID) {
		// The requested content goes into the view container between the drawers.
		super.setContentView(R.layout.activity_frament_container_with_drawer);
		// The requested layout is attached under view_container, between the drawers.
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.view_container), true);
		// Each call builds a new controller, replacing the earlier one and its bindings.
		mDrawerController = new DrawerPageController((DrawerLayout) findViewById(R.id.drawer_layout));
	}

	public DrawerPageController getDrawerController() {
		return mDrawerController;
	}

	@Override
	protected void addPageToStack(ActivityPage page) {
		// The reset runs before the stack change, so drawer setup made during or after the change
		// survives it.
		resetDrawers();
		super.addPageToStack(page);
	}

	@Override
	protected void removePageFromStack(ActivityPage page) {
		resetDrawers();
		super.removePageFromStack(page);
	}

	private void resetDrawers() {
		// The controller is null before setContentView, and then the stack change proceeds without
		// a reset.
		if (mDrawerController != null) {
			mDrawerController.setOnDrawerOpenStatusChangedListener(null);
			mDrawerController.lockAllDrawers();
		}
	}

	public static class DrawerPageController {

		public interface OnDrawerOpenStatusChangedListener {
			void onDrawerOpenStatusChanged(DrawGravity gravity, boolean opened);
		}

		private final DrawerLayout mDrawerLayout;
		private final ViewGroup mLeftDrawer;
		private final ViewGroup mRightDrawer;
		/**
		 * Indexed by DrawGravity ordinal: 0 holds the left button and 1 the right.
		 */
		private final CheckBox[] mBoundButtons = new CheckBox[2];
		private OnDrawerOpenStatusChangedListener mListener;

		DrawerPageController(DrawerLayout drawerLayout) {
			mDrawerLayout = drawerLayout;
			mLeftDrawer = (ViewGroup) drawerLayout.findViewById(R.id.left_meneu_drawer);
			mRightDrawer = (ViewGroup) drawerLayout.findViewById(R.id.right_meneu_drawer);
			lockAllDrawers();
			mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
				@Override
				public void onDrawerOpened(View drawerView) {
					onOpenStatusChanged(drawerView, true);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					onOpenStatusChanged(drawerView, false);
				}
			});
		}

		private void onOpenStatusChanged(View drawerView, boolean opened) {
			// Any drawer view that is not the left container counts as RIGHT.
			DrawGravity gravity = drawerView == mLeftDrawer ? DrawGravity.LEFT : DrawGravity.RIGHT;
			CheckBox button = mBoundButtons[gravity.ordinal()];
			if (button != null) {
				// setChecked does not fire the button's OnClickListener, so syncing here does not
				// reopen or close the drawer.
				button.setChecked(opened);
			}
			if (mListener != null) {
				mListener.onDrawerOpenStatusChanged(gravity, opened);
			}
		}

		private View drawer(DrawGravity gravity) {
			return gravity == DrawGravity.LEFT ? mLeftDrawer : mRightDrawer;
		}

		public View getDrawerLayout() {
			return mDrawerLayout;
		}

		public void setLeftDrawerView(View view, ViewGroup.LayoutParams params) {
			setDrawerView(mLeftDrawer, view, params);
		}

		public void setRightDrawerView(View view, ViewGroup.LayoutParams params) {
			setDrawerView(mRightDrawer, view, params);
		}

		private static void setDrawerView(ViewGroup drawer, View view, ViewGroup.LayoutParams params) {
			// The drawer's old content is replaced; null params make the new view fill the drawer.
			drawer.removeAllViews();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			drawer.addView(view, params);
		}

		public void setOnDrawerOpenStatusChangedListener(OnDrawerOpenStatusChangedListener listener) {
			mListener = listener;
		}

		/**
		 * Checking the button opens the drawer, unchecking closes it; the drawer keeps the button
		 * checked while it is open.
		 */
		public void bindDrawerWithCompoundButton(final DrawGravity gravity, final CheckBox button) {
			// A later binding for the same side replaces this button in the sync array.
			mBoundButtons[gravity.ordinal()] = button;
			// The button starts from the drawer's current state.
			button.setChecked(mDrawerLayout.isDrawerOpen(drawer(gravity)));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox toggles itself before its click listener runs, so isChecked is
					// already the new state.
					if (button.isChecked()) {
						openDrawer(gravity);
					} else {
						closeDrawer(gravity);
					}
				}
			});
		}

		public void openDrawer(DrawGravity gravity) {
			mDrawerLayout.openDrawer(drawer(gravity));
		}

		public void closeDrawer(DrawGravity gravity) {
			mDrawerLayout.closeDrawer(drawer(gravity));
		}

		public void closeAllDrawers() {
			mDrawerLayout.closeDrawers();
		}

		public void unLockDrawer(DrawGravity gravity) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawer(gravity));
		}

		public void unLockAllDrawers() {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		void lockAllDrawers() {
			// LOCKED_CLOSED also closes any open drawer and keeps both shut until they are
			// unlocked.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}
}
