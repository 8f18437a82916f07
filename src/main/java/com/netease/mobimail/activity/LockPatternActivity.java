/*
 * Runs a full-screen pattern-lock screen in one of four modes, chosen by the launch intent's
 * action: create, compare (unlock), clear and modify. onCreate reads the limits, optionally loads
 * a PatternConverter by class name, makes cancellation the default result and lets setUpViews size
 * the views and set the texts for the mode. verifyPattern checks a drawn pattern against the
 * stored one for compare, clear and modify. handlePatternDrawn, matchPattern and
 * advanceAfterPattern run the draw-then-confirm flow for create, and for modify once the old
 * pattern matched. They share stage, recordedCells, newPatternPhase and the EXTRA_PATTERN extra
 * written onto the activity's own intent.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.lock.prefs.PatternLimits;
import com.netease.mobimail.module.lock.prefs.PatternPrefs;
import com.netease.mobimail.module.lock.util.PatternConverter;
import com.netease.mobimail.module.lock.util.PatternException;
import com.netease.mobimail.module.lock.util.ThemeUtils;
import com.netease.mobimail.module.lock.widget.DisplayMode;
import com.netease.mobimail.module.lock.widget.LockPatternView;
import com.netease.mobimail.module.lock.widget.LockPatternView.Cell;
import com.netease.mobimail.module.lock.widget.OnPatternListener;
import com.netease.mobimail.module.lock.widget.PatternUtils;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LockPatternGuideView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity 图案解锁锁屏界面
 */
public class LockPatternActivity extends LockableActivity {
    
    /**
     * Every action and extra key starts with the fully qualified class name, which keeps them
     * apart from keys built by other classes.
     */
    private static final String ACTION_PREFIX = LockPatternActivity.class
            .getName();
    /**
     * The mode is chosen by comparing these strings with getIntent().getAction(). An intent with
     * any other action gets none of the mode-specific setup, and verifyPattern never matches for
     * it.
     */
    public static final String ACTION_CREATE_PATTERN = ACTION_PREFIX
            + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = ACTION_PREFIX
            + ".compare_pattern";
    public static final String ACTION_CLEAR_PATTERN = ACTION_PREFIX
            + ".clear_pattern";
    public static final String ACTION_MODIFY_PATTERN = ACTION_PREFIX
            + ".modify_pattern";
    public static final String EXTRA_RETRY_COUNT = ACTION_PREFIX
            + ".retry_count";
    /**
     * matchPattern stores the confirmed, encoded pattern under this key on the activity's own
     * launch intent, and advanceAfterPattern reads it back from there.
     */
    public static final String EXTRA_PATTERN = ACTION_PREFIX + ".pattern";
    public static final String EXTRA_FORGOT_PATTERN_ACTIVITY = ACTION_PREFIX
            + ".intent_activity_forgot_pattern";
    
    private int minPatternSize;
    private int maxRetryCount;
    private boolean rememberPattern;
    
    /**
     * Null when PatternPrefs holds no converter class name. Stored and drawn patterns are then
     * compared through PatternUtils.patternHash instead.
     */
    private PatternConverter patternEncrypter;
    
    /**
     * This one Intent goes with every setResult call, so callers always receive the same result
     * object.
     */
    private Intent resultIntent;
    
    private TextView infoText;
    LockPatternView patternView;
    private LockPatternGuideView guideView;
    /**
     * Null until resetToCreateState first sets CONTINUE. advanceAfterPattern moves it to DONE once
     * the first draw is accepted.
     */
    LockPatternStage stage;
    TextView footerButton;
    
    private int defaultTextColor;
    private int errorTextColor;
    private Bitmap dotDefaultBitmap = null;
    private Bitmap dotLinkedBitmap = null;
    /**
     * In modify mode this stays false while the old pattern is checked. It becomes true once the
     * old pattern matches, and from then on advanceAfterPattern treats drawing like create.
     */
    boolean newPatternPhase = false;
    /**
     * Holds the cell values of the first accepted draw. It is null until then, and being non-null
     * also turns off the minimum-size check in handlePatternDrawn.
     */
    private List recordedCells = null;
    
    private ImageButton backButton;
    private ImageView logoImage;
    
    private TextView titleText;
    private ViewGroup topBar;
    private ViewGroup patternContainer;
    
    boolean pendingFinish = false;
    
    final OnPatternListener patternListener = new LockPatternListener(this);
    
    final Runnable resetRunnable = new LockPatternRefreshRunnable(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only compare mode turns off the finish animation, and it does so before super.onCreate
        // runs.
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            setFinishAnimationEnabled(false);
        }
        super.onCreate(savedInstanceState);
        
        minPatternSize = PatternLimits.getMinPatternSize(this);
        maxRetryCount = PatternLimits.getMaxRetryCount(this);
        rememberPattern = UICommand.isAppLocked(this);
        
        // The converter class name is stored as chars. It is loaded through this activity's class
        // loader without running its static initializer, then built with its no-argument
        // constructor. Any failure, such as a missing class, a type that isn't a PatternConverter,
        // or no usable constructor, becomes a PatternException thrown out of onCreate.
        char[] encrypterClass = PatternPrefs.getEncrypterClass(this);
        if (encrypterClass != null) {
            try {
                patternEncrypter = (PatternConverter) Class.forName(
                        new String(encrypterClass), false, getClassLoader())
                        .newInstance();
            } catch (Throwable ex) {
                throw new PatternException();
            }
        }
        
        // Leaving before a flow completes reports RESULT_CANCELED. Each successful path later
        // calls setResult again with its own code.
        resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        
        // Only large screens may rotate; all others are locked to portrait.
        if (!UiUtils.isLargeScreen(this)) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        setUpViews();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In compare mode, and for any action other than create, modify or clear, Back sends the
        // whole task to the background rather than finishing this screen. The other three modes
        // keep the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && 
        		(!ACTION_CREATE_PATTERN.equals(getIntent().getAction())
        		&& !ACTION_MODIFY_PATTERN.equals(getIntent().getAction())
        		&& !ACTION_CLEAR_PATTERN.equals(getIntent().getAction()))) {
        	moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        // The null checks cover onDestroy being reached without setUpViews having decoded the
        // bitmaps, for example when onCreate threw PatternException.
        if (dotDefaultBitmap != null) {
            dotDefaultBitmap.recycle();
        }
        if (dotLinkedBitmap != null) {
            dotLinkedBitmap.recycle();
        }
        super.onDestroy();
        
    }
    
    private void setUpViews() {
        
        setContentView(R.layout.alp_lock_pattern_activity);
        ThemeUtils.hideStatusBar(getWindow());
        dotDefaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.alp_small_pattern_dot_default);
        dotLinkedBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.alp_small_pattern_dot_linked);
        
        defaultTextColor = getResources()
                .getColor(R.color.alp_pattern_text_default);
        errorTextColor = getResources()
                .getColor(R.color.alp_pattern_text_error);
        
        infoText = (TextView) findViewById(R.id.alp_textview_info);
        patternView = (LockPatternView) findViewById(R.id.alp_view_lock_pattern);
        patternContainer = (ViewGroup)findViewById(R.id.alp_pattern);
        guideView = (LockPatternGuideView) findViewById(R.id.alp_guide_view);
        guideView.setDotBitmaps(dotDefaultBitmap, dotLinkedBitmap);
        
        // The guide preview is a square five dot-widths wide. For example, a 20-pixel dot gives a
        // 100 x 100 guide.
        int patternW = dotDefaultBitmap.getWidth() * 5;
        int patternH = patternW;
        guideView.setGuideSize(patternW, patternH, dotDefaultBitmap.getWidth());
        ViewGroup.LayoutParams params = guideView.getLayoutParams();
        params.width = patternW;
        params.height = patternH;
        guideView.setLayoutParams(params);
        
        backButton = (ImageButton) findViewById(R.id.alp_back);
        titleText = (TextView) findViewById(R.id.alp_title);
        
        footerButton = (TextView) findViewById(R.id.alp_textview_footer);
        
        logoImage = (ImageView)findViewById(R.id.alp_img_logo);
        
        topBar = (ViewGroup)findViewById(R.id.alp_topbar);
        
        backButton.setOnClickListener(new LockPatternClickListener(this));
        footerButton.setOnClickListener(new LockPatternDebounceClickListener(this));
        
        // The pattern view is a square 41/49 of the shorter screen side, using integer division,
        // and capped at 500 on large screens. For example, a 720 x 1280 screen gives 720*41/49 =
        // 602.
        int w = UiUtils.getScreenWidth(this);
        int h = UiUtils.getScreenHeight(this);
        
        int size = (w > h ? h : w) * 41 / 49;
        if (UiUtils.isLargeScreen(this)) {
        	size = size > 500 ? 500 : size;
        }
        
        params = patternView.getLayoutParams();
        params.width = size;
        params.height = size;
        
        patternView.setLayoutParams(params);
        
        // Haptic feedback follows the system setting. If reading it fails, feedback stays off.
        boolean feedbackEnabled = false;
        try {
            feedbackEnabled = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        } catch (Throwable ex) {
            // no-op
        }
        patternView.setTactileFeedbackEnabled(feedbackEnabled);
        patternView.setInStealthMode(PatternLimits.isStealthMode(this));
        
        patternView.setOnPatternListener(patternListener);
        if (0 != 0 && 0 != 0) {
            patternView.setCellBitmaps(null, null);
        }
        infoText.setTextColor(defaultTextColor);
        
        // Per-mode setup. Compare hides the top bar and shows the logo with empty info text, while
        // clear and modify only change the prompt and the title.
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            resetToCreateState();
        } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            infoText.setText("");
            logoImage.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
        } else if (ACTION_CLEAR_PATTERN.equals(getIntent().getAction())) {
            infoText.setText(getResources().getString(R.string.alp_msg_draw_an_unlock_pattern));
            titleText.setText(getResources().getString(R.string.alp_title_close));
        } else if (ACTION_MODIFY_PATTERN.equals(getIntent().getAction())) {
            infoText.setText(getResources().getString(R.string.alp_msg_redraw_old_pattern));
            titleText.setText(getResources().getString(R.string.alp_title_modify));
        }
    }
    
    /**
     * stage is set only when it is still null, so calling this again during modify keeps the stage
     * already reached. The title depends on the boolean extra "resume_modify", which defaults to
     * false.
     */
    private void resetToCreateState() {
        infoText.setTextColor(defaultTextColor);
        infoText.setText(getResources().getString(R.string.alp_msg_draw_an_unlock_pattern));

        if (stage == null) {
            stage = LockPatternStage.CONTINUE;
        }
        guideView.setVisibility(View.VISIBLE);
        if (getIntent().getBooleanExtra("resume_modify", false)) {
        	titleText.setText(getResources().getString(R.string.alp_title_modify));
        } else {
        	titleText.setText(getResources().getString(R.string.alp_title_create));
        }
    }
    
    /**
     * With a converter, the stored chars are decoded back into a pattern list and compared as
     * lists. Without one, the stored chars are compared with the hash of the drawn pattern. For
     * create, or when nothing is stored, matched stays false and the draw counts as a failure. A
     * null pattern returns without being counted.
     */
    void verifyPattern(List pattern) {
        if (pattern == null) {
            return;
        }
        boolean matched = false;
        
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction()) ||
        		ACTION_CLEAR_PATTERN.equals(getIntent().getAction()) ||
        		ACTION_MODIFY_PATTERN.equals(getIntent().getAction())) {
            char[] pass = PatternPrefs.getPatternChars(this);
            if (pass != null) {
                if (patternEncrypter != null) {
                    matched = pattern.equals(patternEncrypter.toPattern(this, pass));
                } else {
                    matched = Arrays.equals(pass,
                            PatternUtils.patternHash(pattern).toCharArray());
                }
            }
        }
        
            if (matched) {
                PatternPrefs.resetRetryCount(LockPatternActivity.this);
                
                // Compare and clear finish here through finishWithPattern(null): clear removes the
                // stored pattern, and compare only sets the result.
                if (!ACTION_MODIFY_PATTERN.equals(getIntent().getAction())) {
	                finishWithPattern(null);
                } else {
                	// Modify switches to the new-pattern phase, hides the footer button and, after
                	// 500 ms, posts resetRunnable so the user can draw the new pattern.
                	newPatternPhase = true;
                	resetToCreateState();
                	titleText.setText(getResources().getString(R.string.alp_title_modify));
                	footerButton.setVisibility(View.INVISIBLE);
	                infoText.setTextColor(defaultTextColor);
	                infoText.setText(getResources().getString(
	                		R.string.alp_msg_redraw_new_pattern));
                	patternView.postDelayed(resetRunnable, 500);
                }
            } else {
                // The failure count lives in PatternPrefs, so it carries over between launches
                // until a successful match resets it.
                int fails = PatternPrefs
                        .getRetryCount(LockPatternActivity.this) + 1;
                PatternPrefs.setRetryCount(LockPatternActivity.this, fails);
                
                // Only the failure that makes fails equal maxRetryCount takes this branch. For
                // example, with maxRetryCount 5, the fifth failure shows alp_msg_no_chance with 0
                // left and posts LockPatternClearRunnable after 500 ms.
                if (fails == maxRetryCount) {
                    patternView.setDisplayMode(DisplayMode.Wrong);
                    infoText.setTextColor(errorTextColor);
                    infoText.setText(getString(
                            R.string.alp_msg_no_chance, maxRetryCount - fails));
                    patternView.postDelayed(resetRunnable, 500);
                	footerButton.setVisibility(View.VISIBLE);
                	
                	patternView.postDelayed(new LockPatternClearRunnable(LockPatternActivity.this), 500);
                } else {
	                patternView.setDisplayMode(DisplayMode.Wrong);
                    infoText.setTextColor(errorTextColor);
                    // The first failure shows a plain error message. Later ones show the remaining
                    // count; for example, with maxRetryCount 5 and fails 3, the message shows 2.
                    if (fails == 1) {
                        infoText.setText(getString(R.string.alp_msg_pattern_error));
                    } else {
	                	infoText.setText(getString(R.string.alp_msg_try_again, maxRetryCount - fails));
                    }
                    patternView.postDelayed(resetRunnable, 500);
                    footerButton.setVisibility(View.VISIBLE);
                }
            }        
    }
    
    /**
     * The minimum size applies only to the first draw, while recordedCells is still null. For
     * example, with minPatternSize 4, a 3-cell first draw is rejected. The confirming draw can be
     * any length and is checked only by matchPattern.
     */
    final void handlePatternDrawn(List pattern) {
        if (recordedCells == null && pattern.size() < this.minPatternSize) {
            patternView.setDisplayMode(DisplayMode.Wrong);
            infoText.setTextColor(errorTextColor);
            infoText.setText(getResources().getString(
                    R.string.alp_msg_connect_4dots));
            patternView.postDelayed(resetRunnable, 500);
            
        } else {
            if (!matchPattern(pattern)) {
                infoText.setTextColor(errorTextColor);
                infoText.setText(getResources().getString(
                        R.string.alp_msg_not_the_same_as_last_time));
                patternView.setDisplayMode(DisplayMode.Wrong);
                patternView.postDelayed(resetRunnable, 500);
                
            } else {
                advanceAfterPattern();
            }
        }
    }
    
    /**
     * In CONTINUE, the first call records the cell values and shows them in the guide view; the
     * draw is accepted without any comparison. In DONE, the draw must equal recordedCells cell by
     * cell. Any other stage, including null, accepts the draw.
     */
    private boolean matchPattern(List pattern) {
        boolean match = false;
        if (stage == LockPatternStage.CONTINUE) {
            if (recordedCells == null) {
                recordedCells = new ArrayList();
                
                for (int i = 0; i < pattern.size(); i++) {
                    Cell ge = (Cell) pattern.get(i);
                    recordedCells.add(ge.getValue());
                }
                guideView.setPattern(recordedCells);
            }
            
            match = true;
            
        } else if (stage == LockPatternStage.DONE) {
            // When the lengths differ, match stays false and the confirmation fails.
            if (pattern.size() == recordedCells.size()) {
                match = true;
                for (int i = 0; i < pattern.size(); i++) {
                    if (!((Cell) pattern.get(i))
                            .equals((Cell) recordedCells.get(i))) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    // The encoded form comes from the converter's toChars when one is loaded,
                    // otherwise from the pattern hash. This mirrors the two comparison paths in
                    // verifyPattern.
                    getIntent().putExtra(EXTRA_PATTERN,
                            patternEncrypter != null ? patternEncrypter.toChars(this,
                                    pattern) : PatternUtils.patternHash(pattern)
                                    .toCharArray());
                }
                
            }
        } else {
            match = true;
        }
        return match;
    }
    
    /**
     * Create stores pass and sets the auto-save flag. Clear removes the stored pattern and clears
     * the flag. Modify stores pass. Compare only falls through to the shared result code 4 and
     * finishes.
     */
    void finishWithPattern(char[] pass) {
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
        	
        	UICommand.setAutoSaveFlag(this, true);
        	
            PatternPrefs.setPattern(this, pass);
            
        } else if (ACTION_CLEAR_PATTERN.equals(getIntent().getAction())) {
        	
        	UICommand.setAutoSaveFlag(this, false);
        	
            PatternPrefs.setPattern(this, null);
        } else if (ACTION_MODIFY_PATTERN.equals(getIntent().getAction())) {
            PatternPrefs.setPattern(this, pass);
        }
        setResult(4, resultIntent);
        finish();
    }
    
    void finishWithResult(int result) {
        setResult(result, resultIntent);
        finish();
    }
    
    /**
     * Because && binds tighter than ||, this runs for create, or for modify only after
     * newPatternPhase was set.
     */
    private void advanceAfterPattern() {
        if ((ACTION_CREATE_PATTERN.equals(getIntent().getAction())
        		|| ACTION_MODIFY_PATTERN.equals(getIntent().getAction()) && newPatternPhase)) {
            // The first accepted draw moves stage from CONTINUE to DONE and asks for the pattern
            // again. The draw that matches it in DONE takes the else branch.
            if (stage == LockPatternStage.CONTINUE) {
                stage = LockPatternStage.DONE;
                patternView.postDelayed(resetRunnable, 500);
                infoText.setTextColor(defaultTextColor);
                if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                	infoText.setText(getResources().getString(
                			R.string.alp_msg_redraw_pattern_to_confirm));
                } else {
                	infoText.setText(getResources().getString(
                			R.string.alp_msg_redraw_new_pattern_again));
                }
                
            } else {
                infoText.setTextColor(defaultTextColor);
                if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                	infoText.setText(R.string.alp_msg_pattern_recorded);
                } else if (ACTION_MODIFY_PATTERN.equals(getIntent().getAction())) {
                	infoText.setText(R.string.alp_msg_pattern_modify_succeed);
                }
                // These chars were put on the intent by matchPattern when the confirming draw
                // matched.
                final char[] pattern = getIntent().getCharArrayExtra(
                        EXTRA_PATTERN);
                
                // The pattern is saved at once only if the app was locked when onCreate ran. In
                // both cases, LockPatternCharRunnable receives the chars after 1000 ms.
                if (rememberPattern) {
                    PatternPrefs.setPattern(this, pattern);
                }
                patternView.postDelayed(new LockPatternCharRunnable(this, pattern), 1000);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 104, RESULT_OK clears the pattern and the auto-save flag and returns result
        // 7. Any other result, while a pattern is still set, sends the task back and finishes.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
            	
            	UICommand.setAutoSaveFlag(this, false);
            	
            	PatternPrefs.setPattern(this, null);
            	setResult(7, resultIntent);
            	finish();
            } else if (UICommand.isPatternSet(this)) {
            	moveTaskToBack(true);
            	finish();
            }
        } else if (requestCode == 101) {
            // For request 101, modify and clear finish with result 8 only if the app is no longer
            // locked. Otherwise the screen stays open.
            if (!UICommand.isAppLocked(this)) {
	            if (ACTION_MODIFY_PATTERN.equals(getIntent().getAction()) ||
	            		ACTION_CLEAR_PATTERN.equals(getIntent().getAction())) {
	            	setResult(8, resultIntent);
	            	finish();
            	}
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public boolean isCompareMode() {
        return ACTION_COMPARE_PATTERN.equals(getIntent().getAction()) ? true
                : false;
    }
}
