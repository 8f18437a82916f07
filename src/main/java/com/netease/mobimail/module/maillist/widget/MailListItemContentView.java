/*
 * Paints one mail list row straight onto a Canvas rather than through child views. setMailData or
 * setSummaryData stores the row's values and calls invalidate, and onDraw then runs drawContent.
 * drawContent paints in a fixed order: the avatar background, the edit-mode checkbox, the state
 * icon, the date, the top subject line, the second text line with arrow and count badge, and
 * finally the summary or an outbox send-state message. Every step borrows the owning
 * MailListView's shared TextPaint and icon manager and reuses the two scratch Rects. Each step
 * therefore relies on the paint size, color and alignment left by the step before it, and
 * setListView must be called before the first draw.
 */
package com.netease.mobimail.module.maillist.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.core.ActivityNavigator;
import com.netease.mobimail.module.mail.MailStore;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.util.DeviceUtil;
import com.netease.mobimail.util.DialogUtil;
import text.codec.StringDecoder;

/*
 * 
 *MailListItemContentView类：邮件列表的邮件对象内容的View
 * 
 * 
 */
public class MailListItemContentView extends View {

   
    /**
     * Scratch rect used as a bitmap source and also as the output of getTextBounds. Each drawIcon
     * call overwrites it, so a value stored here does not survive the next icon draw.
     */
    private Rect srcRect = new Rect();
   
    /**
     * Scratch destination rect, also filled by getTextBounds. drawIcon resets its right and bottom
     * edges to the icon's natural size.
     */
    private Rect dstRect = new Rect();
    
   
    /**
     * Owning list that supplies the paint, the icon bitmaps, the checked, flagged and "last"
     * state, and the usable row width. Drawing dereferences it at every step.
     */
    private MailListView listView = null;
    
   
    /**
     * When true, an arrow is drawn at the right of the second line, and that line's text and badge
     * stop before the arrow.
     */
    private boolean showArrow = true;
   
    /**
     * Combined with showFlag and showTime in getStateIcon to choose the state icon. drawContent
     * clears it whenever unread marks are hidden.
     */
    private boolean showStateIcon = true;
   
    private boolean needRefresh = false;

   
    private boolean showFlag = true;
    
   
    /**
     * Selects the top-line layout that reserves space for the subject-count bitmap to the left of
     * the date.
     */
    private boolean showCount = true;

    
    private boolean showTime = true;
    
  
    /**
     * Together with accountId, the key for the list's checked, flagged and last lookups and for
     * MailStore send-state queries.
     */
    private long mailId;
    
   
    private String subject = "";
    
 
    /**
     * Second-line text. Some draw branches store the ellipsized version back into this field, so
     * later redraws start from the shortened string until new data is set.
     */
    private String subjectText = "";
    
   
    /**
     * Text for the bottom one or two lines. In the outbox it is replaced by a message that matches
     * the mail's send state.
     */
    private String summary = "";
    
    private String dateText = "";
    
   
    /**
     * A value above 1 shows a count badge on the second line when the row is selected. The badge
     * text is capped at 99.
     */
    private int count = 1;
    
    /**
     * Stays -1 until setMailData supplies a real account.
     */
    private long accountId = -1;
    private Context context;
    
   
    /**
     * Chooses the badge-capable layout for the second line. Most other selected/unselected
     * branches draw at the same coordinates.
     */
    private boolean selected = false;
    private int defaultColor = Color.rgb(180, 180, 180);
    
    /**
     * Row height in pixels from a dimension resource. It is used only to centre the edit-mode
     * checkbox vertically.
     */
    private int itemHeight = 0;
    public MailListItemContentView(Context context) {
        super(context);
        initContext(context);
    }
    
    public MailListItemContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        initContext(context);
    }
    
    /**
     * Shared by both constructors. It keeps the context for string lookups and reads the row
     * height once.
     */
    private void initContext(Context context) {
    	this.context = context;
    	itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.mail_list_item_height);
    }
    
   
    public void setListView(MailListView listView) {
        this.listView = listView;
    }

   
    public MailListView getListView() {
        return listView;
    }

    /**
     * When the list has no mail list yet, the row is left blank.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getListView().getMailList() != null)
            drawContent(canvas);
       
    }
    
    /**
     * Stretches an avatar background bitmap across the row. Checked rows get the plain avatar, and
     * flagged rows get the flagged one unless the parent is swiping. The "last" avatar then
     * overrides both when the last mark is enabled, edit mode is off, the row is not swiping and
     * not checked, and the list has not shown it yet. The parent must be a MailListItemCtrl or the
     * cast fails.
     */
    private void drawAvatarIcon(Canvas canvas) {
    	boolean inSwiping = ((MailListItemCtrl)(getParent())).isSwiping();
        Bitmap checkbox = getListView().getIconManager().getTrailingBitmap();
        // The destination runs from the left edge to the row width minus the trailing bitmap's
        // width. For a 720px row and a 40px trailing bitmap, that is 0..680.
        this.dstRect.set(0, 0,
                getWidth() - checkbox.getWidth(), getHeight());
        
        boolean checked = getListView().isChecked(accountId, mailId);
        boolean isFlag = getListView().isFlagged(accountId, mailId);
        Bitmap bMap = null;
        if (checked) {
        	bMap = getListView().getIconManager().getAvatarBitmap();
        } else {
        	if (isFlag && !checked && !inSwiping) {
        		bMap = getListView().getIconManager().getFlaggedAvatarBitmap();
        	} else {
        		bMap = getListView().getIconManager().getAvatarBitmap();
        	}
        }
        
        if (DialogUtil.isLastMarkEnabled() && !DeviceUtil.isEditMode()) {
        	if(!inSwiping && getListView().isLast(accountId, mailId) && !checked && !getListView().isLastShown(accountId, mailId)) {
        		bMap = getListView().getIconManager().getLastAvatarBitmap();
        	}
        }
        // The source covers the whole bitmap, so drawBitmap scales it to fit dstRect.
        srcRect.set(0, 0, bMap.getWidth(), bMap.getHeight());
        canvas.drawBitmap(bMap, srcRect, dstRect, null);
    }
    
    /**
     * In the outbox the only possible icon is SENDING, chosen when the stored send state is 5.
     * Otherwise the first matching rule wins. The state icon alone applies when neither flag nor
     * time is shown. With the state icon, flag beats time. Without it, flag beats time again. For
     * example, state, flag and time all true gives STATE_FLAG, and all three false gives NONE.
     */
    private IconState getStateIcon() {
    	IconState icon = IconState.NONE;
    	if (DeviceUtil.isOutbox()) {
    		if (MailStore.getInstance(ActivityNavigator.getAccount(accountId)).getSendState(mailId) == 5) {
				icon = IconState.SENDING;
			}
    	} else if (showStateIcon && !showFlag && !showTime) {
    		icon = IconState.STATE;
    	} else if ((showStateIcon && showFlag)) {
    		icon = IconState.STATE_FLAG;
    	} else if ((showStateIcon && showTime)) {
    		icon = IconState.STATE_TIME;
    	} else if (!showStateIcon && showFlag) {
    		icon = IconState.FLAG;
    	} else if (!showStateIcon && showTime) {
    		icon = IconState.TIME;
    	}
    	return icon;
    }
    
    /**
     * Not drawn in edit mode, where drawContent places the icon beside the second line instead.
     * drawIcon replaces the right and bottom given here with the bitmap's own size, so only the
     * 6dp,31dp corner matters.
     */
    private void drawStateIcon(Canvas canvas) {
    	if (DeviceUtil.isEditMode()) {
    		return;
    	}
		IconState icon = getStateIcon();
		if (icon != IconState.NONE) {
			if(selected){
				dstRect.set(dp(6), dp(31),
						dp(24), dp(49));
			}else {
				dstRect.set(dp(6), dp(31),
						dp(24), dp(49));
			}
			drawIcon(canvas, icon, srcRect, dstRect, 255);
		}
    }
    
    /**
     * Draws every part of the row in order. The shared paint's alpha, size, color and alignment
     * are set before each text or icon and restored after centred text, because later steps assume
     * left alignment.
     */
    private void drawContent(Canvas canvas) {
    	drawAvatarIcon(canvas);
       
    	// The change persists in the field until the next data call sets showStateIcon again.
    	if (DeviceUtil.isUnreadHidden()) {
    		showStateIcon = false;
    	}
        int textPadding = DialogUtil.dpToPx(13);
        // Measured in dp and converted with dp() wherever it is used. In edit mode it is the
        // checkbox width converted back to dp plus 26, so a 48px checkbox at density 2 gives
        // 24+26=50. Otherwise it is 32.
        int socailPadding ;
        if(DeviceUtil.isEditMode()){
        	socailPadding = DialogUtil.pxToDp(getListView()
        			.getIconManager().getUncheckedBitmap().getWidth()) + 26;
        }else {
        	socailPadding = 32;
        }
        
        boolean checked = getListView().isChecked(accountId, mailId);
        if (DeviceUtil.isEditMode()) {
	        Bitmap checkbox = getListView().getIconManager().getUncheckedBitmap();
	        // Centres the checkbox vertically. A 180px row with a 60px checkbox gives a top of 60.
	        int checkTop = (itemHeight - checkbox.getHeight()) / 2;
			this.dstRect.set(textPadding,checkTop, 
					textPadding + checkbox.getWidth() , checkTop + checkbox.getHeight());
			
			if(checked){
				drawIcon(canvas, IconState.CHECKED, srcRect, this.dstRect, 255);
			} else {
				drawIcon(canvas, IconState.UNCHECKED, srcRect, this.dstRect, 255);
			}
        }
        // drawIcon changes the shared paint's alpha, so it is reset to fully opaque before text
        // drawing.
        getListView().getPaint().setAlpha(255);
		drawStateIcon(canvas);
        
        
        
        // 绘制时间
        TextPaint paint = getListView().getPaint();
        // Despite its name, this holds the state bitmap. Its width is the extra left offset for
        // second-line text when an edit-mode icon precedes it.
        final Bitmap checkbox = getListView().getIconManager().getStateBitmap();
        paint.setTextSize(dp(11));
        paint.setFakeBoldText(false);
        paint.setColor(Color.parseColor(StringDecoder.decode("")));
        paint.getTextBounds(dateText, 0, dateText.length(), dstRect);
        // Kept so the subject-count bitmap can be placed vertically relative to the date text.
        int timeHeight = dstRect.height();
        // The x position where the date starts, so that it ends 10dp before the usable width. For
        // a width of 720, date text 60 wide and dp(10)=20, the result is 640. It also bounds the
        // subject line.
        int timeWidth = getListView().getRealWidth() -
                dstRect.width() - dp(10);
        if (selected) {
            canvas.drawText(dateText,
                    timeWidth,
                    dp(24), paint);
        } else {
            canvas.drawText(dateText,
                    timeWidth,
                    dp(24), paint);
        }

        if (subject == null) {
            subject = "";
        }
        paint.setTextSize(dp(18));
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.getTextBounds(subject,
                0, subject.length(), dstRect);
        
       
        // The count bitmap is right-aligned 10dp left of the date, and the subject is ellipsized
        // to fit before it. With an empty subject, neither the subject nor the bitmap is drawn.
        if (showCount) {
            int countPadding = 0;
            Bitmap countBmp = getListView().getIconManager().getSubjectCountBitmap();
            // The top edge that places the bitmap relative to the 26dp subject baseline. With
            // dp(26)=52, a date height of 20 and a 24px bitmap: 52 - (20-24)/2 - 24 = 52 + 2 - 24
            // = 30.
            countPadding = dp(26) - (timeHeight - countBmp.getHeight()) / 2
                    - countBmp.getHeight();
  
            // 画紧跟主题的count背景。
            if (!subject.equals("")) {
                
                paint.getTextBounds(subject,
                        0, subject.length(), srcRect);
            
                dstRect.right = timeWidth - dp(10);
                dstRect.top = countPadding;
                dstRect.left = dstRect.right - countBmp.getWidth();
                dstRect.bottom = dstRect.top+countBmp.getHeight();  
                drawIcon(canvas, IconState.SUBJECT_COUNT, srcRect, dstRect, 255);

                // 画主题
                int subjectWidth = dstRect.left;
                // The available width runs from the left padding to the bitmap's left edge, less
                // 10dp of gap.
                String subjectLine = (String) TextUtils.ellipsize(subject, paint,
                		subjectWidth - dp(socailPadding + 10), TextUtils.TruncateAt.END);
                if (selected) {
                    canvas.drawText(subjectLine,
                    		dp(socailPadding), dp(26), paint);
                } else {
                    canvas.drawText(subjectLine,
                    		dp(socailPadding), dp(26), paint);
                }
            }
       
        } else {

            // Without the count bitmap, the subject may extend all the way to the date's start.
            String subjectLine = (String) TextUtils.ellipsize(subject, paint,
            		timeWidth - dp(socailPadding + 10), TextUtils.TruncateAt.END);
            if (selected) {
                canvas.drawText(subjectLine,
                		dp(socailPadding), dp(26), paint);
            } else {
                canvas.drawText(subjectLine,
                		dp(socailPadding), dp(26), paint);

            }
        }

        paint.setTextSize(dp(13));
        paint.setColor(Color.BLACK);
       
        // A null or empty second line shows a resource placeholder instead.
        if (subjectText == null || subjectText.equals("")) {
            subjectText = context.getString(R.string.mail_subject_empty_def);
        }
        int subjectWidth = getListView().getRealWidth();
        int left = 0;
        // In edit mode the state icon sits at the start of the second line, vertically centred
        // around 47dp. Setting left to 1 shifts the text after it right by the state bitmap's
        // width.
        if(DeviceUtil.isEditMode()){
        	IconState icon = getStateIcon();
        	int iconPadding = listView.getIconManager().getStateFlagBitmap().getHeight();
        	if (icon != IconState.NONE) {
        		
        		paint.getTextBounds(subjectText,
        				0, subjectText.length(), dstRect);
        		int subjectHeight = dstRect.height();
        		
        		// For dp(47)=94, a text height of 26 and an icon height of 30, the icon top is 94
        		// - 28 = 66.
        		int subjectPadding = dp(47) - (subjectHeight + iconPadding) / 2;

        		int textPadding2 = dp(socailPadding - 4);
        		int subjectWidthRight = dp(socailPadding) + checkbox.getWidth();

        		this.dstRect.set(textPadding2, subjectPadding,
        				subjectWidthRight, subjectPadding + iconPadding);
        		drawIcon(canvas, icon, srcRect, dstRect, 255);
        		left = 1;
        	}
        }
            // The arrow is right-aligned 8dp from the usable width at a top of 30dp. subjectWidth
            // then shrinks to the arrow's left edge, so text and badge stop before it.
            if (showArrow) {
            	Bitmap pointBmp = getListView().getIconManager().getArrowBitmap();
                
                if (selected) {
                    this.dstRect.top = dp(30);
                    this.dstRect.right = subjectWidth - dp(8);
                } else {
                    this.dstRect.top = dp(30);
                    this.dstRect.right = subjectWidth - dp(8);
                }

                this.dstRect.left = this.dstRect.right - pointBmp.getWidth();
                this.dstRect.bottom = this.dstRect.top + pointBmp.getHeight();
                drawIcon(canvas, IconState.ARROW, srcRect, this.dstRect, 255);
                subjectWidth = this.dstRect.left;
            }
            if (selected) {

                if (count > 1) {

                    String countText;
                    // Counts above 99 display as "99". For example, 150 is shown as 99.
                    if (count > 99) {
                        countText = Integer.toString(99);
                    } else {
                        countText = Integer.toString(count);
                    }

                    paint.getTextBounds(subjectText,
                            0, subjectText.length(), srcRect);

                    Rect countRect = new Rect();
                    paint.getTextBounds(countText,
                            0, countText.length(), countRect);

                   
                    // 画count背景
                    Bitmap countBmp = getListView().getIconManager().getCountBadgeBitmap();
                    int countPadding = 0;
                    // The badge top, placed relative to the 45dp baseline using the second line's
                    // text height, and then moved down 1dp.
                    countPadding = dp(45) + (srcRect.height() - countBmp.getHeight()) / 2
                            - countBmp.getHeight();
                    countPadding = dp(1) + countPadding;
                    int newSubjectWidth = 0;
                    if(left == 0){
                    	 newSubjectWidth = dp(socailPadding);
                    	
                    }else {
                    	 newSubjectWidth = dp(socailPadding) + checkbox.getWidth();
                    }
                    // If the full text fits between its start and the arrow (or row edge), less
                    // 20dp and the badge width, the text is drawn whole and the badge follows it.
                    // Otherwise the badge is pinned right and the text is ellipsized into the
                    // remaining space.
                    if (subjectWidth - newSubjectWidth - dp(10 +10)
                            - countBmp.getWidth() > srcRect.width()) {

                        canvas.drawText(subjectText, newSubjectWidth,
                                dp(45), paint);
                       

                        // The badge starts 7dp after the text's measured width. It moves another
                        // 5dp when the first character is in LetterSet.
                        dstRect.left = newSubjectWidth
                                + srcRect.width() + dp(5 + 2);
                        if (startsWithLetter(subjectText)) {
                            dstRect.left = dstRect.left + dp(5);
                        }
                        dstRect.top = countPadding;
                        dstRect.right = dstRect.left + countBmp.getWidth();
                        dstRect.bottom = dstRect.top+countBmp.getHeight();  
                        drawIcon(canvas, IconState.COUNT_BADGE, srcRect, this.dstRect, 255);
                        // The baseline that centres the count text inside the badge: text height,
                        // plus half the spare height, plus the badge top, minus 1dp. A top of 60,
                        // a 32px badge, 14px text and dp(1)=2 give 14 + 9 + 60 - 2 = 81.
                        countPadding = countRect.height()
                                + (countBmp.getHeight() - countRect.height()) / 2
                                + dstRect.top - dp(1);

                        // Centred alignment makes the x coordinate the badge's centre. It is
                        // switched back to LEFT afterward because the paint is shared.
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(dp(10));
                        paint.setColor(Color.parseColor(StringDecoder.decode("")));
                        canvas.drawText(countText, 
                                dstRect.centerX(), countPadding,
                                paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                        
                    } else {
                    	dstRect.right = subjectWidth - dp(10);
                    	dstRect.top = countPadding;
                    	dstRect.left = dstRect.right - countBmp.getWidth();
                    	dstRect.bottom = dstRect.top+countBmp.getHeight();  
                        drawIcon(canvas, IconState.COUNT_BADGE, srcRect, this.dstRect, 255);
                        countPadding = countRect.height()
                                + (countBmp.getHeight() - countRect.height()) / 2
                                + dstRect.top - dp(1);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(dp(10));
                        paint.setColor(Color.parseColor(StringDecoder.decode("")));
                        canvas.drawText(countText, 
                                dstRect.centerX(), countPadding, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                        
                        // The badge text changed size and color, so the second-line style is
                        // restored before the ellipsized text is drawn.
                        paint.setTextSize(dp(13));
                        paint.setColor(Color.BLACK);
                        canvas.drawText((String) TextUtils.ellipsize(subjectText, paint,
                                subjectWidth - newSubjectWidth - dp(10 +10)
                                        - countBmp.getWidth(), TextUtils.TruncateAt.END), newSubjectWidth,
                                dp(45), paint);

                        
                    }
                } else {
                    // Used when unselected or when the count is 1 or less. The text is ellipsized
                    // to the space before the arrow and drawn after any edit-mode icon.
                    subjectText = (String) TextUtils.ellipsize(subjectText, paint,
                            subjectWidth - dp(socailPadding + 10), TextUtils.TruncateAt.END);
                    int subjectX = dp(socailPadding);
                    if(left != 0){
                    	subjectX = dp(socailPadding) + checkbox.getWidth();
                    }
                    canvas.drawText(subjectText, subjectX, dp(45),
                            paint);
                }
            } else {
                subjectText = (String) TextUtils.ellipsize(subjectText, paint,
                		subjectWidth - dp(socailPadding + 10), TextUtils.TruncateAt.END);
                int textPadding2 = dp(socailPadding);
                if(left != 0){
                	textPadding2 = dp(socailPadding) + checkbox.getWidth();
                }
                canvas.drawText(subjectText, textPadding2, dp(45), paint);
               
            }

        paint.setTextSize(dp(13));
        paint.setColor(Color.parseColor(StringDecoder.decode("")));
    	
        // Send states 0 and 5 only replace the summary, and drawing then continues to the normal
        // summary code. Every other state draws the send-failed icon at 55dp and a message beside
        // it at a 72dp baseline, then returns without the summary layout. States with no listed
        // message keep the previous summary text.
        if (DeviceUtil.isOutbox()) {
        	int timeWidth2 = dp(socailPadding);
        	int sendState = MailStore.getInstance(ActivityNavigator.getAccount(accountId)).querySendState(mailId);
        	switch (sendState) {
			case 0:
				summary = context.getString(R.string.wait_for_sending);
				
				break;
			case 5:
				summary = context.getString(R.string.sending);
				break;
			default:
				 Bitmap clipBmp = getListView().getIconManager().getSendFailedBitmap();

	                this.dstRect.left = timeWidth2;
	                this.dstRect.top = dp(55);
	                this.dstRect.right = this.dstRect.left + clipBmp.getWidth();
	                this.dstRect.bottom = this.dstRect.top + clipBmp.getHeight();
	                drawIcon(canvas, IconState.SEND_FAILED, srcRect, dstRect, 255);

	                if (sendState == 1) {
	                	summary = context.getString(R.string.origin_mail_not_found);
	                } else if (sendState == 2) {
	                	summary = context.getString(R.string.net_work_connect_error);
	                } else if (sendState == 4) {
	                	// State 4 reports a password error when the account shares its password or
	                	// has no separate SMTP login, and an SMTP login error otherwise.
	                	if (ActivityNavigator.getAccount(accountId).usesSharedPassword()) {
	                			summary = context.getString(R.string.password_error);
	                		
	                	} else if(!ActivityNavigator.getAccount(accountId).hasSeparateSmtpLogin()){
	                		
	                		summary = context.getString(R.string.password_error);
	                	
	                	}
	                	else {
	                		summary = context.getString(R.string.item_content_send_error_smtp_login_error);
	                    }
	                } else if (sendState == 3) {
	                	summary = context.getString(R.string.server_connect_time_out);
	                } else if (sendState == 6) {
	                	summary = context.getString(R.string.server_refuse_send);
	                } else if (sendState == 7) {
	                	summary = context.getString(R.string.sending_file_not_found);
	                } else if (sendState == 8) {
	                	summary = context.getString(R.string.sending_need_verify_code);
	                }
	                if (selected) {
	                    canvas.drawText(summary, dp(socailPadding + 5) + dstRect.width(),
		        				dp(72), paint);
	                } else {
	                    canvas.drawText(summary, dp(socailPadding + 5) + dstRect.width(),
		        				dp(72), paint);
	                }
	                return;
			}
        }
    	// Wraps the summary with a StaticLayout at the usable width minus padding. One line is
    	// ellipsized and drawn at 64dp. Otherwise the first line is drawn at 64dp and the rest is
    	// ellipsized onto a line at 81dp. A null summary draws nothing.
    	subjectWidth = getListView().getRealWidth();
        if (summary != null) {
            if (summary.equals(""))             summary = context.getString(R.string.mail_summary_empty_def);
            
            subjectWidth = subjectWidth - dp(socailPadding + 10);
            StaticLayout layout = new StaticLayout(summary, paint, subjectWidth, Layout.Alignment.ALIGN_NORMAL, 0.6f, 0, false);
            int line = layout.getLineCount();
            int index = layout.getLineStart(1);

            if (line == 1) {
                String text = (String) TextUtils.ellipsize(summary, paint,
                		getListView().getRealWidth() - dp(socailPadding + 10), TextUtils.TruncateAt.END);
                if (selected) {
                    canvas.drawText(text, dp(socailPadding), dp(64), paint);
                } else {
                    canvas.drawText(text, dp(socailPadding), dp(64), paint);
                }
            } else {
                if (selected) {
                    // Cutting at index-1 moves the final character of the first line onto the
                    // second. For "hello world" broken at index 6, the result is "hello" and "
                    // world".
                    canvas.drawText(summary.substring(0, index
                                    - 1),
                            dp(socailPadding), dp(64), paint);
                } else {
                    canvas.drawText(summary.substring(0, index
                                    - 1),
                  		  dp(socailPadding), dp(64), paint);
                }
             

                String text = (String) TextUtils.ellipsize(summary.substring(index
                                - 1, summary.length()), paint,
                		getListView().getRealWidth() - dp(socailPadding + 10), TextUtils.TruncateAt.END);
                if (selected) {
                    canvas.drawText(text, dp(socailPadding), 
                    		 dp(81), paint);
                } else {
                    canvas.drawText(text, dp(socailPadding),
                    		 dp(81), paint);
                }
                
            }
        }
        if (count > 1 ) {
            

        }
    }
    

    /**
     * Copies every value and repaints. needRefresh is always stored as false. The boxed ids are
     * unboxed on assignment, so a null id throws NullPointerException.
     */
    public void setMailData(Long accountId,
    		Long mailId, boolean showArrow, boolean showStateIcon,boolean showFlag, boolean showCount,boolean needRefresh,  boolean showTime, String subject,
            String subjectText,
            String summary, String date, int count, boolean selected) {
    	this.accountId = accountId;
        this.mailId = mailId;
        this.showArrow = showArrow;
        this.showStateIcon = showStateIcon;
        this.showFlag = showFlag;
        this.showCount = showCount;
        this.needRefresh = false;
        this.showTime = showTime;
        this.subject = subject;
        this.subjectText = subjectText;
        this.summary = summary;
        this.dateText = date;
        this.count = count;
        this.selected = selected;
        invalidate();
    }
    
    /**
     * A partial update that changes only the summary, the icon and arrow switches and the count.
     * Subject, date, ids and selection keep their earlier values.
     */
    public void setSummaryData(String summary, boolean showStateIcon,boolean showArrow,boolean showCount, int count) {
        this.summary = summary;
        this.showStateIcon = showStateIcon;
        this.showArrow = showArrow;
        this.showCount = showCount;
        this.count = count;
        invalidate();
    }
    
    
    public long getMailId(){
    	return mailId;
    }

	/**
	 * Looks up the bitmap for the id, uses the whole bitmap as the source, and resizes dst to the
	 * bitmap's natural size so there is no scaling. Only the caller's left and top are kept. The
	 * alpha is set on the shared paint. An id without a case leaves the icon null, so callers must
	 * pass one of the listed values.
	 */
	private void drawIcon(Canvas canvas, IconState id, Rect src, Rect dst, int alpha) {
		Bitmap icon = null;

		switch (id) {
		case STATE:
			icon = getListView().getIconManager().getStateBitmap();
			break;
		case ARROW:
			icon = getListView().getIconManager().getArrowBitmap();
			break;
		case FLAG:
			icon = getListView().getIconManager().getFlagBitmap();
			break;
		case SUBJECT_COUNT:
			icon = getListView().getIconManager().getSubjectCountBitmap();
			break;
		case TIME:
			icon = getListView().getIconManager().getTimeBitmap();
			break;
		case SENDING:
			icon = getListView().getIconManager().getSendingBitmap();
			break;
		case UNCHECKED:
			icon = getListView().getIconManager().getUncheckedBitmap();
			break;
		case CHECKED:
			icon = getListView().getIconManager().getCheckedBitmap();
			break;
		case SEND_FAILED:
			icon = getListView().getIconManager().getSendFailedBitmap();
			break;
		case STATE_TIME:
			icon = getListView().getIconManager().getStateTimeBitmap();
			break;
		case STATE_FLAG:
			icon = getListView().getIconManager().getStateFlagBitmap();
			break;
		case COUNT_BADGE:
			icon = getListView().getIconManager().getCountBadgeBitmap();
			break;
		default:
			break;
		}

		Paint paint = getListView().getPaint();
		paint.setAlpha(alpha);
		src.left = 0;
		src.top = 0;
		src.right = icon.getWidth();
		src.bottom = icon.getHeight();

		dst.right = dst.left + icon.getWidth();
		dst.bottom = dst.top + icon.getHeight();
		canvas.drawBitmap(icon, src, dst, paint);
	}

	// 密度无关px
	public int dp(int px) {
		// The argument is a dp count, despite its name. The result is in pixels.
		return DialogUtil.dpToPx(px);
	}
	
	/**
	 * Looks up the first character in a LetterSet built for this view. The string must be
	 * non-empty, or substring throws.
	 */
	private boolean startsWithLetter(String string) {
		LetterSet set = new LetterSet(this);
		return set.contains(string.substring(0, 1));
	}
	
}
