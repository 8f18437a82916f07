/*
 * Controls one mail-list row, which stacks a content view over an operations view with a one-pixel
 * divider underneath. Touch events passed into handleTouch drive a swipe state machine held in
 * listState. Swiping slides the content left to expose either a narrow "more" strip (moreCap wide)
 * or the full operations strip (opsCap wide), and thresholds from the list view decide where the
 * row snaps on release. The list view's state controller holds the shared active, touched, pressed
 * and opened mail, which keeps a gesture on the active row. Taps on an exposed strip resolve to a
 * MailOpsAction, which is logged and handed to the list view's performAction. setData and
 * updateContent push mail fields into the child views.
 */
package com.netease.mobimail.module.maillist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.core.ActivityNavigator;
import com.netease.mobimail.model.contact.MailContact;
import com.netease.mobimail.model.mail.Account;
import com.netease.mobimail.model.mail.FolderType;
import com.netease.mobimail.model.mail.MailAbstract;
import com.netease.mobimail.model.mail.MailRecipient;
import com.netease.mobimail.model.mail.MailReceiverInfo;
import com.netease.mobimail.module.store.MailStore;
import com.netease.mobimail.module.maillist.MailListState;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.module.maillist.MailOpsAction;
import com.netease.mobimail.module.maillist.adapter.MailListAdapter;
import com.netease.mobimail.module.statistics.StatisticsManager;
import com.netease.mobimail.util.AvatarUtil;
import com.netease.mobimail.util.DeviceInfo;
import com.netease.mobimail.util.DeviceUtil;
import com.netease.mobimail.util.DialogUtil;
import com.netease.mobimail.util.ResourceUtils;
import runtime.strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class MailListItemCtrl extends LinearLayout {
    /**
     * True from an accepted down event until the gesture is classified or released; the swipe and
     * hold tests in onTouchMove run only while it is set.
     */
    private boolean touchTracking = false;
    /**
     * Down-event coordinates; total horizontal and vertical travel for the 5, 10 and 20 dp tests
     * is measured from here.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * X of the last processed move; each drag step moves the content by the distance from this
     * value, not from downX.
     */
    private int lastX = 0;
    /**
     * Set once a horizontal move qualifies as a swipe; while set, moves drag the content, and
     * release snaps it to a resting position.
     */
    private boolean isSwiping = false;
    // 按住时间
    private long downTimeMillis;
    /**
     * Width used to lay out all three children; onLayout recomputes it on every pass.
     */
    int contentWidth = 0;

    /**
     * Row height minus the one pixel left for the divider, fixed at the first layout pass.
     */
    private int contentHeight = 0;

    private MailListAdapter listAdapter = null;
    /**
     * Stays -1 until setMailItem supplies the row's adapter position.
     */
    private int itemIndex = -1;
    MailAbstract mailAbs = null;

    private MailListItemContentView contentView = null;
    MailListItemOpsExView opsView = null;
    private MailListItemDividerView dividerView = null;
    /**
     * Set on down while the controller is in selecting mode and cleared on release.
     */
    boolean selectMode = false;
    private MailListItemTouchListener listener;
    private DecelerateInterpolator interpolator;

    /**
     * Set by recycle and readable through getScrapState.
     */
    private boolean scrapped = false;
    /**
     * When true, release leaves the controller's pressed highlight in place.
     */
    boolean pinned = false;
    /**
     * Time of the down event; the hold test and the release velocity are both measured from it.
     */
    private long lastEventTime;

    public MailListItemTouchListener getListener() {
        return listener;
    }

    /**
     * Current swipe position of the row: IDLE, SHOW_MORE, SHOW_MORE_ONLY or SHOW_OPS.
     */
    MailListState listState;

    MailCenterActivity mailActivity;

    public MailListItemCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = new MailListItemTouchListener(this);
        init(context);
    }

    private void init(Context context) {
        // The cast means the row only works when inflated with a MailCenterActivity context; any
        // other context throws ClassCastException.
        mailActivity = (MailCenterActivity) context;
        listState = MailListState.IDLE; // 默认状态为空闲状态
        interpolator = new DecelerateInterpolator();
    }

    public boolean isSwiping() {
        return isSwiping;
    }

    /**
     * Must run after inflation and before any touch or layout, because those paths dereference the
     * three child views. Bringing the content to the front lets it cover the operations view until
     * it slides left.
     */
    public void bindViews() {
        contentView = (MailListItemContentView) findViewById(R.id.mail_center_list_item_content);
        opsView = (MailListItemOpsExView) findViewById(R.id.mail_center_list_item_ops);
        dividerView = (MailListItemDividerView) findViewById(R.id.mail_center_list_item_divider);
        contentView.setListView(getListView());
        opsView.setListView(getListView());
        dividerView.setListView(getListView());
        contentView.bringToFront();
    }

    public void setListAdapter(MailListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    final MailListView getListView() {
        return mailActivity.getMailListView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never steals events from the children.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch delivers nothing to this row or its children, so gestures are processed
        // only when handleTouch is called.
        return false;
    }

    private TranslateAnimation createTranslateAnimation(float fromxDelta,
            float toXDelta, float fromyDelta, float toYDelta) {
        return new TranslateAnimation(fromxDelta, toXDelta, fromyDelta,
                toYDelta);
    }

    /**
     * Returns true for every down, and for up and move only while a swipe is in progress. flag is
     * forwarded to onTouchUp as bEnable, which gates whether a tapped action is performed. Other
     * action types return false.
     */
    public boolean handleTouch(MotionEvent event, boolean flag) {
        boolean result = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            result = onTouchDown(event);
            break;
        case MotionEvent.ACTION_UP:
            // Read before onTouchUp, because onTouchUp resets isSwiping to false.
            result = isSwiping;
            onTouchUp(event, false, flag);
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchMove(event);
            result = isSwiping;
            break;
        }
        return result;
    }

    /**
     * A gesture starts only when no mail is active or this row's mail is the active one, so a
     * touch on another row is ignored while one row is active. Tracking state and the controller's
     * touched, pressed and active mail are set here.
     */
    private boolean onTouchDown(MotionEvent event) {
        if (getListView().getMailListStateController().isSelecting()) {
            selectMode = true;
        }
        if(getListView().getMailListStateController().getActiveMail()== null || getListView().getMailListStateController().getActiveMail()==this.getMailAbs()){
            // Stops any slide still running so dragging starts from the laid-out position.
            clearAnimation();
            touchTracking = true;
            downX = event.getX();
            downY = event.getY();
            lastX = (int) downX;
            downTimeMillis = System.currentTimeMillis();
            lastEventTime = downTimeMillis;
            getListView().getMailListStateController().setTouchedMail(mailAbs);
            getListView().getMailListStateController().setPressedIndex(
                    this.getItemIndex(), true);
            getListView().getMailListStateController().setActiveMail(mailAbs);
    
            // When a strip is exposed, the operations view gets the down event in row-local
            // coordinates so it can press a button. The location is restored afterwards so the
            // caller still sees the original event.
            if (listState != MailListState.IDLE) {
                float oldX = event.getX();
                float oldY = event.getY();
                event.setLocation(event.getX() - getLeft(), event.getY()
                        - getTop());
                opsView.handleDown(event);
                event.setLocation(oldX, oldY);
    
            }
        }

        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        if (getListView().getMailListStateController().getActiveMail().equals(this.getMailAbs())) {
            // New content left is the current left plus the movement since lastX. Example: content
            // at -40, lastX 200 and event x 180 give left -60.
            int left = (int) (event.getX() - lastX)
                    + contentView.getLeft();
            if (isSwiping) {
                // In IDLE or SHOW_MORE_ONLY the drag is clamped to [-moreCap, 0]; in other states
                // it is clamped to [-opsCap, 0]. Example: with moreCap 120, a left of -150 becomes
                // -120.
                if (listState == MailListState.IDLE
                        || listState == MailListState.SHOW_MORE_ONLY) {
                    if (left < -getListView().getMoreCap()) {
                        left = -getListView().getMoreCap();
                    } else if (left > 0) {
                        left = 0;
                    }
                    contentView.layout(left, 0, left + contentWidth,
                            contentHeight);
                    // The operations strip edge tracks the content's right edge so the exposed
                    // area grows with the drag.
                    opsView.setOpsEdge(left + contentWidth, true);
                } else {
                    if (left < -getListView().getOpsCap()) {
                        left = -getListView().getOpsCap();
                    } else if (left > 0) {
                        left = 0;
                    }
                    contentView.layout(left, 0, left + contentWidth,
                            contentHeight);
                    opsView.setOpsEdge(left + contentWidth,
                            listState != MailListState.SHOW_OPS);
                }
                lastX = (int) event.getX();
            }
            // Classification below runs once per gesture, while touchTracking is still set.
            if (!touchTracking) {
                return false;
            }
            // True when the finger is left of the down point, which is the opening direction.
            boolean selectingOps = event.getX() - downX < 0;
            float diffX = Math.abs(event.getX() - downX);
            float diffY = Math.abs(event.getY() - downY);
            // Moving more than 10 dp on either axis cancels any pending button press in the
            // operations view.
            if (diffX > DialogUtil.dpToPx(10) || diffY > DialogUtil.dpToPx(10)) {
                opsView.cancelPress();
            }
            // A swipe needs more than 10 dp of horizontal travel and a slope |dy/dx| below 0.8,
            // about 38.7 degrees. Example: dx 30 dp with dy 20 dp gives 0.67 and qualifies; dy 25
            // dp gives 0.83 and does not.
            if (diffX > DialogUtil.dpToPx(10) && (Math.abs(diffY / diffX) < 0.8)) {
                if (!getListView().getBlockState() && !DeviceUtil.isEditMode()) {
                    // Leftward swipes are allowed in IDLE and SHOW_MORE. Rightward swipes are
                    // allowed in any non-IDLE state, to close the row.
                    if (((listState != MailListState.SHOW_OPS && listState != MailListState.SHOW_MORE_ONLY)
                            && selectingOps || (listState != MailListState.IDLE && !selectingOps))) {
                        // With status checking enabled, a mail whose store status equals 5 does
                        // not start a swipe.
                        if (DeviceUtil.isStatusCheckEnabled()) {
                            if (MailStore
                                    .getInstance(ActivityNavigator.getAccount(mailAbs.getAccountId()))
                                    .getMailStatus(mailAbs.getMailId()) != 5) {
                                getListView().onSwipeStart();
                                isSwiping = true;
                            }
                        } else {
                            getListView().onSwipeStart();
                            isSwiping = true;
                        }
                    }
                }
                // Cleared even when the swipe was refused, so later moves in the same gesture are
                // not reclassified.
                touchTracking = false;
                redraw();
            }
            // Hold test: the finger stayed within 5 dp on both axes for more than 50 ms since the
            // down event. An unblocked idle row outside edit mode is then highlighted.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastEventTime > 50 && diffX < DialogUtil.dpToPx(5)
                    && diffY < DialogUtil.dpToPx(5)) {
                if (!DeviceUtil.isEditMode()) {
                    if (!this.getListView().getBlockState() && listState == MailListState.IDLE) {
                        getListView().getMailListStateController()
                                .highlightMail(this.getMailAbs());
                        redraw();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Logs one statistics event with count 1 for MARK_READ, FLAG, DELETE, MOVE or OPEN; other
     * actions, such as MORE and NONE, log nothing.
     */
    private void showOpToast(MailOpsAction op) {
        String string = null;
        if (MailOpsAction.MARK_READ == op) {
            string = StringDecoder.decode("");
        } else if (MailOpsAction.FLAG == op) {
            string = StringDecoder.decode("");
        } else if (MailOpsAction.DELETE == op) {
            string = StringDecoder.decode("");
        } else if (MailOpsAction.MOVE == op) {
            string = StringDecoder.decode("");
        } else if (MailOpsAction.OPEN == op) {
            string = StringDecoder.decode("");
        }
        if (string != null) {
            StatisticsManager.getInstance().logEvent(string, 1);
        }
    }

    /**
     * 从指定位置滑动到原始位置。
     * 
     * @param fromX
     *            动画起始位置 X 坐标
     * @param duration
     *            动画持续时间
     */
    public void slideTo(int fromX, int duration) {
        // The view is already laid out at its final place, so the animation runs from offset fromX
        // back to 0. This makes it appear to move from its old spot to the new one. Fill-after is
        // off, so no offset remains once the animation ends.
        TranslateAnimation ta = createTranslateAnimation(fromX, 0, 0, 0);
        ta.setFillAfter(false);
        ta.setDuration(duration);
        ta.setInterpolator(interpolator);
        contentView.startAnimation(ta);
    }

    /**
     * Lays the content out at the full operations position and animates it from the "more"
     * position. Example: opsCap 300 and moreCap 120 lay it out at -300 with a starting offset of
     * 180, so it visually starts at -120.
     */
    public void revealOps() {
        int opsCap = getListView().getOpsCap();
        int moreCap = getListView().getMoreCap();
        contentView.layout(-opsCap, 0, contentWidth - opsCap, contentHeight);
        slideTo(opsCap - moreCap, 300);
        listState = MailListState.SHOW_OPS;
        markAsRead();
        opsView.setOpsEdge(getListView().getOpsLeftOffset(), true);
    }

    /**
     * Duration is |dx| / velX clamped to [100, 300] ms, and a zero velocity gives 100. Example: dx
     * -200 at 1 px/ms gives 200; at 0.5 px/ms it gives 400, which is clamped to 300. A negative
     * velocity yields a negative value, which is clamped to 100.
     */
    private int computeDuration(int dx, float velX) {
        int duration = 100;
        if (velX != 0) {
            duration = (int) (Math.abs(dx) / velX);
            if (duration > 300) {
                duration = 300;
            } else if (duration < 100) {
                duration = 100;
            }
        }
        return duration;
    }

    /**
     * Records this mail as the opened mail in its account's store; flushStore clears that record.
     */
    private void markAsRead() {
        MailStore.getInstance(ActivityNavigator.getAccount(getAccountId()))
                .setOpenedMail(getMailId());
    }

    /**
     * Does nothing when the account cannot be found.
     */
    private void flushStore() {
        Account act = ActivityNavigator.getAccount(getAccountId());
        if (act != null) {
            MailStore.getInstance(act).clearOpenedMail();
        }
    }

    public void onTouchUp(MotionEvent event, boolean force, boolean bEnable) {

        // The list view is told about the release for every row, before the active-mail check.
        getListView().onTouchRelease();
        if (getListView().getMailListStateController().getActiveMail() != null
                && getListView().getMailListStateController().getActiveMail()
                        .equals(this.getMailAbs())) {
            if (!pinned) {
                // Clears the pressed highlight unless the row is pinned.
                getListView().getMailListStateController().clearPressed();
            }
            MailOpsAction op = opsView.resolveAction(event, isSwiping);

            // A release counts as a tap only when a strip is already exposed, no swipe started,
            // and horizontal travel stayed under 20 dp.
            if (listState == MailListState.IDLE || isSwiping
                    || Math.abs(event.getX() - downX) >= DialogUtil.dpToPx(20)) {
                // 条目处于空闲状态，或触发了滑动动作
            } else {// 点击事件
                showOpToast(op);
                // Tapping MORE while in SHOW_MORE expands the row to the full operations strip.
                if (op == MailOpsAction.MORE && listState == MailListState.SHOW_MORE) {
                    // 点击更多，展开操作按钮
                    revealOps();
                } else if (op == MailOpsAction.MARK_READ || op == MailOpsAction.FLAG
                        || op == MailOpsAction.DELETE) {
                    // In SHOW_MORE_ONLY these actions only close the row. Otherwise the row closes
                    // and, when bEnable is set, the action runs on a one-element list.
                    if (listState == MailListState.SHOW_MORE_ONLY) {
                        animateClose(true, true);
                    } else {
                        animateClose(true, true);
                        if (op != MailOpsAction.NONE && bEnable) {
                            ArrayList<MailAbstract> tmp = new ArrayList<MailAbstract>();
                            tmp.add(mailAbs);
                            getListView().performAction(op, tmp, true, false);
                        }
                    }
                } else if (op == MailOpsAction.MOVE) {
                    // 以上操作均触发状态重置
                    if (listState == MailListState.SHOW_MORE_ONLY) {
                        animateClose(true, true);
                    } else {
                        animateClose(true, true);
                        if (op != MailOpsAction.NONE && bEnable) {
                            ArrayList<MailAbstract> tmp = new ArrayList<MailAbstract>();
                            tmp.add(mailAbs);
                            getListView().performAction(op, tmp, true, false);
                        }
                    }
                } else if (listState == MailListState.SHOW_MORE_ONLY
                        && op == MailOpsAction.MORE) {// 点击回弹
                    animateClose(true, true);
                } else if (op != MailOpsAction.NONE) {// 点击触发条目打开
                    if (bEnable) {
                        ArrayList<MailAbstract> tmp = new ArrayList<MailAbstract>();
                        tmp.add(mailAbs);
                        getListView().performAction(op, tmp, false, false);
                    }
                }
            }
            if (isSwiping) {
                // dx is the content's resting left after adding the last movement, so it can lie
                // past the drag clamp.
                int moved = (int) (event.getX() - lastX);
                int left = contentView.getLeft();
                int dx = moved + left;
                // Velocity in pixels per millisecond since the down event, used to pace the snap
                // animation.
                float velX = moved
                        / (System.currentTimeMillis() - lastEventTime);
                int moreCap = getListView().getMoreCap();
                int opsCap = getListView().getOpsCap();
                int showMoreThreshold = getListView().getShowMoreThreshold();
                int showOpsthreshold = getListView().getShowOpsthreshold();
                // From IDLE, a dx past -moreCap leaves the row as is, and 0 resets it. A dx past
                // -showMoreThreshold snaps to the "more" position; anything else springs back.
                // Example: moreCap 120 and threshold 60 with dx -80 lay out at -120 and animate
                // from offset 40. With dx -30 the row resets and animates from -30.
                if (listState == MailListState.IDLE) {
                    if (dx < -moreCap || dx == 0) {// 回到起点，不会改变条目状态
                        if (dx == 0) {
                            resetPosition();
                            opsView.setOpsEdge(contentWidth, false);
                        }
                    } else if (dx < -showMoreThreshold) {
                        contentView.layout(-moreCap, 0, -moreCap
                                + contentWidth, contentHeight);
                        opsView.setOpsEdge(-moreCap + contentWidth, true);
                        slideTo(dx + moreCap, computeDuration(dx + moreCap,
                                velX));
                        // More-only mode enters SHOW_MORE_ONLY. Otherwise the row enters SHOW_MORE
                        // and logs a statistics event.
                        if (DeviceUtil.isMoreOnlyMode()) {
                            listState = MailListState.SHOW_MORE_ONLY;
                            markAsRead();
                        } else {
                            listState = MailListState.SHOW_MORE;
                            markAsRead();
                            StatisticsManager.getInstance().logEvent(
                                    StringDecoder.decode(""), 1);
                        }
                    } else { // 回弹,不会改变条目状态
                        resetPosition();
                        opsView.setOpsEdge(contentWidth, false);
                        slideTo(dx, computeDuration(dx, velX));
                    }
                } else if (listState == MailListState.SHOW_MORE) {
                    // From SHOW_MORE, a dx past -opsCap leaves the row as is, and 0 resets it.
                    // Past -showOpsthreshold the full strip opens. Between that and -moreCap the
                    // row returns to "more"; right of -moreCap it returns to the start.
                    if (dx < -opsCap || dx == 0) { // 回到起点，不会改变条目状态
                        if (dx == 0) {
                            resetPosition();
                            opsView.setOpsEdge(contentWidth, false);
                        }
                    } else if (dx < -showOpsthreshold) { // OPS打开
                        contentView.layout(-opsCap, 0, -opsCap
                                + contentWidth, contentHeight);
                        opsView.setOpsEdge(-opsCap + contentWidth, true);
                        slideTo(dx + opsCap,
                                computeDuration(dx + opsCap, velX));
                        listState = MailListState.SHOW_OPS;
                        markAsRead();
                    } else if (dx <= -moreCap) { // 回弹至more,不会改变条目状态
                        contentView.layout(-moreCap, 0, -moreCap
                                + contentWidth, contentHeight);
                        opsView.setOpsEdge(-moreCap + contentWidth, true);
                        slideTo(dx + moreCap, computeDuration(dx + moreCap,
                                velX));
                    } else if (dx > -moreCap) {// 回弹至起点，不会改变条目状态
                        resetPosition();
                        opsView.setOpsEdge(contentWidth, false);
                        slideTo(dx, computeDuration(dx, velX));
                    }
                } else if (listState == MailListState.SHOW_OPS) {
                    // From SHOW_OPS, any dx at or right of -opsCap returns the row to the start.
                    // Instead of setting the strip edge at once, a MailListItemShowRunnable is
                    // posted to run after 300 ms.
                    if (dx >= -opsCap) {// 回弹至起点
                        resetPosition();
                        opsView.postDelayed(
                                new MailListItemShowRunnable(this), 300);
                        slideTo(dx, computeDuration(dx, velX));
                    }
                } else if (dx > -getListView().getMoreCap()) {
                    // 回弹至起点
                    resetPosition();
                    // Remaining state (SHOW_MORE_ONLY) springs back to the start when dx is right
                    // of -moreCap; otherwise nothing moves.
                    opsView.setOpsEdge(contentWidth, false);
                    slideTo(dx, computeDuration(dx, velX));
                }
                // Keeps the controller's opened mail in step with the final state; an IDLE row
                // clears it. Gesture flags are then reset for the next touch.
                lastX = (int) event.getX();
            }

            if (listState != MailListState.IDLE) {
                getListView().getMailListStateController().setOpenedMail(mailAbs,
                        listState);
            } else {
                getListView().getMailListStateController().setOpenedMail(null, MailListState.IDLE);
            }
            isSwiping = false;
            touchTracking = false;
            selectMode = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Only the first pass takes height from the bounds, reserving the bottom pixel for the
        // divider. Example: a 73 px row gives content height 72 and the divider spans 72 to 73.
        if (contentHeight == 0 || contentWidth == 0) {
            contentHeight = b - t - 1;
            contentWidth = r - l;
        }
        int width = getListView().getIconManager().getIconBitmap().getWidth();
        int realWidth = getListView().getRealWidth();
        // Width is recomputed on every pass as the list's icon bitmap width plus its real width.
        contentWidth = width + realWidth;
        contentView.layout(0, 0, contentWidth, contentHeight);
        // Every layout pass puts the content back at 0 and sets the row to IDLE.
        listState = MailListState.IDLE;
        opsView.layout(0, 0, contentWidth, contentHeight);
        dividerView.layout(0, contentHeight, contentWidth, contentHeight + 1);
    }

    private void markScrapped() {
        scrapped = true;
    }

    public void setScrapState(boolean state) {
        scrapped = state;
    }

    public boolean getScrapState() {
        return scrapped;
    }

    /**
     * Returns to IDLE without animation and clears the store's opened mail. Callers that want
     * motion follow it with slideTo from the old left.
     */
    private void resetPosition() {
        listState = MailListState.IDLE;
        flushStore();
        contentView.layout(0, 0, contentWidth, contentHeight);
        opsView.reset();
    }

    /**
     * Restores a state without animation. SHOW_MORE and SHOW_MORE_ONLY mark the mail opened and
     * sit at -moreCap; every other state clears the store's opened mail and sits at -opsCap.
     */
    public void setShowingOpsView(MailListState state) {

        int opsCap = getListView().getOpsCap();
        int moreCap = getListView().getMoreCap();
        opsView.layout(0, 0, contentWidth, contentHeight);
        listState = state;

        if (listState == MailListState.SHOW_MORE
                || listState == MailListState.SHOW_MORE_ONLY) {
            markAsRead();
            contentView.layout(-moreCap, 0, -moreCap
                    + contentWidth, contentHeight);
            opsView.setOpsEdge(-moreCap + contentWidth, true);
        } else {
            flushStore();
            contentView.layout(-opsCap, 0, -opsCap + contentWidth,
                    contentHeight);
            opsView.setOpsEdge(-opsCap + contentWidth, true);
        }
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public Long getAccountId() {
        return mailAbs.getAccountId();
    }

    public Long getMailId() {
        return mailAbs.getMailId();
    }

    public MailAbstract getMailAbs() {
        return mailAbs;
    }

    /**
     * Must be called before any accessor that reads mailAbs, because those dereference it
     * directly.
     */
    public void setMailItem(int idx, MailAbstract abs) {
        itemIndex = idx;
        mailAbs = abs;
    }

    public boolean isIdle() {
        return listState == MailListState.IDLE;
    }

    /**
     * With internalAnim false the row resets at once. Otherwise it resets and animates from the
     * old left, but only when the content is off 0, and attaches a MailListItemAnimationListener
     * to the new animation.
     */
    public void animateClose(boolean internalAnim, boolean guiAnim) {
        if (!internalAnim) { // 直接重置
            resetPosition();
        } else {
            int left = contentView.getLeft();
            if (left != 0) { // 执行动画
                resetPosition();
                slideTo(left, 300);
                Animation animation = contentView.getAnimation();
                if (animation != null) {
                    animation
                            .setAnimationListener(new MailListItemAnimationListener(
                                    this));
                }
            }
        }
    }
    
    /**
     * Returns the store's lock flag for this mail when status checking is enabled, and false
     * otherwise.
     */
    final boolean isStarred(){
        if(!DeviceUtil.isStatusCheckEnabled()){
            return false;
        }
        return MailStore.getInstance(ActivityNavigator.getAccount(mailAbs.getAccountId())).isLocked(mailAbs.getMailId());
    }

    /**
     * Does nothing for locked mails or outside edit mode; otherwise toggles this mail's selection.
     * Dropping to zero selected mails leaves select mode; any other count repaints the row and
     * updates the selection.
     */
    public void toggleSelection() {
        if(isStarred()){
            return;
        }
        if (!DeviceUtil.isEditMode()) {
            return;
        }
        if (!getListView().getMailListStateController().isSelected(
                mailAbs.getAccountId(), mailAbs.getMailId())) {
            getListView().getMailListStateController().select(
                    mailAbs);
            getListView().refreshSelection();
        } else {
            getListView().getMailListStateController().unselect(
                    mailAbs.getAccountId(), mailAbs.getMailId());
            getListView().refreshSelection();
        }
        if(getListView().getMailListStateController().getSelectedCount()==0){
            getListView().exitSelectMode();
        }else{
            contentView.invalidate();
            getListView().updateSelection();
        }
    }

    /**
     * Only summary and labels are copied into the held mail; every other displayed field comes
     * from the argument. The friend check runs only for single mails and casts the argument to
     * MailReceiverInfo.
     */
    public void setData(MailAbstract mailAbstract) {
        mailAbs.setSummary(mailAbstract.getSummary());
        mailAbs.setLabels(mailAbstract.getLabels());
        if (null != contentView) {
            boolean shallFriend = false;
            if (!mailAbs.isConversation()) {
                shallFriend = ActivityNavigator.isFriend(
                        ActivityNavigator.getAccount(mailAbs.getAccountId()).getId(),
                        (MailReceiverInfo) mailAbstract);
            }
            
            contentView.setMailData(mailAbstract.getAccountId(), mailAbstract.getMailId(), mailAbstract
                    .isFlagged(), !mailAbstract.isRead(), mailAbstract.getReplyState(), mailAbstract
                    .hasAttachment(), shallFriend, mailAbstract.getTime(),
                    getPeerLabel(mailAbstract), mailAbstract.getSubject(),
                    mailAbstract.getSummary(), AvatarUtil.getAvatar(mailActivity,
                            mailAbstract.getAvatarKey()), mailAbstract.getMailsCount(),mailAbstract.isConversation());
        }
        if (null != opsView) {
            opsView.setMailState(mailAbstract.isFlagged(),
                    !mailAbstract.isRead(), mailAbstract.getMailsCount());
            opsView.invalidate();
        }
    }

    /**
     * Takes a read flag and passes its negation to the operations view as the unread state.
     */
    public void updateContent(String subject, boolean read, boolean flaged,
            boolean attached, int mailsCount) {
        if (null != contentView) {
            contentView.setSummaryData(subject, read, flaged, attached,
                    mailsCount);
            opsView.setMailState(flaged, !read,  mailsCount);
        }
    }

    public void invalidateContent() {
        contentView.invalidate();
    }

    public void redraw() {
        contentView.invalidate();
    }

    /**
     * The folder type comes from the held mail's account and folder, not from the argument.
     * Drafts, outbox and sent show recipients; other folders show the sender.
     */
    private String getPeerLabel(MailAbstract mailAbstract) {
        FolderType type = ActivityNavigator.getAccount((mailAbs.getAccountId()))
                .getFolderType(mailAbs.getFolderId());
        // 草稿箱 发件箱 已发送 显示收件人
        if (type == FolderType.DRAFT || type == FolderType.OUTBOX
                || type == FolderType.SENT) {
            return buildRecipientsText(mailAbstract);
        } else {
            return buildSenderText(mailAbstract);
        }
    }

    /**
     * An empty list or a null first entry returns the no-receiver string. Null entries are
     * skipped. The account's own address becomes the from-myself string; otherwise a found
     * contact's display name is used, then the recipient name. Example: self, a contact named Ann
     * and a recipient named Bob give the from-myself string, Ann and Bob joined by U+3001.
     */
    public String buildRecipientsText(MailAbstract mailAbstract) {
        List<MailRecipient> list = mailAbstract.getRecipients();
        List<String> temp = new ArrayList<String>();
        if (list.size() < 1 || list.get(0) == null) {
            return ResourceUtils.getString(R.string.mail_list_view_no_recver);
        } else {
            for (MailRecipient mr : list) {
                if (mr == null) {
                    continue;
                }
                if (mr.getAddress().equals(
                        ActivityNavigator
                                .getAccount((mailAbs.getAccountId())).getEmail())) {
                    String formStr = DeviceInfo.getAppContext().getString(
                            R.string.mailcenter_from_myself);
                    temp.add(formStr);
                    continue;
                }

                if (ActivityNavigator.isContactLookupEnabled(ActivityNavigator
                        .getAccount((mailAbs.getAccountId())))) {
                    MailContact mContact = ActivityNavigator.findContact(
                            mr.getAddress(),
                            ActivityNavigator.getAccount((mailAbstract
                                    .getAccountId())));
                    if (mContact != null) {
                        temp.add(mContact.getDisplayName());
                        continue;
                    }
                }

                temp.add(mr.getName());
            }
        }
        return ResourceUtils.join(temp, '\u3001');
    }

    /**
     * A conversation joins every sender's display name with the comma resource, and returns the
     * no-sender string when there are none. A single mail shows its one sender or the same
     * no-sender string.
     */
    public String buildSenderText(MailAbstract email) {
        StringBuffer sb = new StringBuffer();
        if (email.isConversation()) {
            List<MailRecipient> froms = email.getSenders();
            if (froms == null || froms.size() <= 0) {
                return DeviceInfo.getAppContext().getString(
                        R.string.mailcenter_no_from1);
            } else {
                Account act = ActivityNavigator.getAccount(email.getAccountId());
                sb.append(ActivityNavigator.getDisplayName(mailActivity,
                        froms.get(0), act));
                for (int i = 1; i < froms.size(); i++) {
                    sb.append(DeviceInfo.getAppContext().getString(R.string.comma));
                    sb.append(ActivityNavigator.getDisplayName(mailActivity,
                            froms.get(i), act));
                }
            }
        } else {
            MailRecipient sender = email.getSender();
            if (sender != null) {
                return ActivityNavigator.getDisplayName(mailActivity, sender,
                        ActivityNavigator.getAccount(email.getAccountId()));
            } else { // 显示“无发件人”
                return DeviceInfo.getAppContext().getString(R.string.mailcenter_no_from1);
            }
        }
        return sb.toString();
    }
    
    public boolean getRead() {
        return mailAbs.isRead();
    }

    public boolean getFlaged() {
        return mailAbs.isFlagged();
    }

    public String getSummary() {
        return mailAbs.getSummary();
    }

    public boolean getAttached() {
        return mailAbs.hasAttachment();
    }

    public int getMailsCount() {
        return mailAbs.getMailsCount();
    }

    /**
     * Drops the content view's animation only when DialogUtil allows clearing, then marks the row
     * scrapped.
     */
    public void recycle() {
        if (contentView.getAnimation() != null) {
            if (DialogUtil.canClearAnimation()) {
                contentView.setAnimation(null);
            }
        }
        markScrapped();
    }

}
