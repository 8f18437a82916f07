/*
 * Activity for setting up mail server settings. When a sender name, address and password arrive in
 * the intent, it builds a new account and fills in IMAP and SMTP servers and ports from the cached
 * configuration for the address's domain. Otherwise it edits the current account.
 * PrefServerFragment shows the settings and works on the account returned by getAccount. The
 * finish button stays disabled until showFinishButton is called, and finishIfConfirmed closes the
 * screen with RESULT_OK.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.fragment.PrefServerFragment;
import com.netease.mobimail.util.server.CacheManager;
import com.netease.mobimail.util.server.ServerPortConfig;

/**
 * This is for configuring server .
 * The sender name ,mail address,password are sent by the caller.
 *
 */
public final class ServerConfigActivity extends LockAwareActivity {
    private Button finishButton;
    private Button backButton;
    private Button saveButton;
    /**
     * Either a new account built from the intent extras or the current account.
     */
    private MailAccount account;

    PrefServerFragment prefServerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_config);
        Intent intent = getIntent();
        String senderName = intent.getStringExtra("sendername");
        String address = intent.getStringExtra("mailaddress");
        String password = intent.getStringExtra("password");

        // A new account is built only when both address and password are present; the sender name
        // is optional.
        if (address!=null && password != null){
            account =  new MailAccount(address, password);
            if (senderName != null) {
                account.getCurrentIdentity().setDisplayName(senderName);
            }
            // The new account starts in the login-failed state.
            account.setLoginFailed();
            // look up the known server settings for the domain, falling back to defaults
            ServerPortConfig serverPortConfig = CacheManager.getInstance().findConfig(account.getDomain());
            // Without a cached config for the domain, the default config is used. The result is
            // dereferenced without a check, so getDefaultConfig must not return null.
            if(serverPortConfig == null){
            	serverPortConfig = CacheManager.getInstance().getDefaultConfig(account.getDomain());
            }
            account.setDisplayName(serverPortConfig.getImapServer());
            account.setSmtpServer(serverPortConfig.getSmtpServer());
            
            if(serverPortConfig.isImapStarttls()){
            	// The first port of the chosen list is used, so each port list in the
            	// configuration must contain at least one entry.
            	account.setImapPort(serverPortConfig.getImapStarttlsPorts()[0]);
            	account.setSsl(false);
            }else{
            	account.setImapPort(serverPortConfig.getImapSslPorts()[0]);
            	account.setSsl(true);
            }
            
            if(serverPortConfig.isSmtpStarttls()){
            	account.setPort(serverPortConfig.getSmtpStarttlsPorts()[0]);
            	account.setStartTls(false);
            }else{
            	account.setPort(serverPortConfig.getSmtpSslPorts()[0]);
            	account.setStartTls(true);
            }
        }else {
            // Without credentials, the account currently selected in UICommand is configured
            // instead.
            account=UICommand.getCurrentAccount();
        }

        backButton = (Button) findViewById(R.id.pref_back);
        finishButton = (Button) findViewById(R.id.btn_finish);
        saveButton = (Button) findViewById(R.id.btn_save);

        // Stays disabled until showFinishButton is called.
        finishButton.setEnabled(false);

        prefServerFragment=(PrefServerFragment)getSupportFragmentManager().findFragmentById(R.id.pref_server);
        // init is called after account has been set above.
        prefServerFragment.init();

        backButton.setOnClickListener(new ServerConfigCancelListener(this));
        finishButton.setOnClickListener(new ServerConfigVerifyListener(this));
    }

    /**
     * Enables and shows the finish button and hides the save button in its place.
     */
    public void showFinishButton(){
    	finishButton.setEnabled(true);
    	finishButton.setVisibility(View.VISIBLE);
    	saveButton.setVisibility(View.GONE);
    }
    
    /**
     * Finishes with RESULT_OK only when result is true; a false result leaves the screen open.
     */
    public void finishIfConfirmed(boolean result) {
        if (result) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The three values are passed as intent extras, which onCreate reads back; a null address or
     * password makes it configure the current account instead.
     */
    public static void start(Activity activity, int requestCode, final String name, final String address, final String password) {
        Intent intent = new Intent(activity, ServerConfigActivity.class);
        intent.putExtra("sendername", name);
        intent.putExtra("mailaddress", address);
        intent.putExtra("password", password);
        UICommand.startActivityForResultWithTransition(activity, intent, requestCode);
    }
    
    @Override
    public void onBackPressed() {
    	// RESULT_CANCELED is set before the default back handling finishes the activity.
    	setResult(Activity.RESULT_CANCELED);
    	super.onBackPressed();
    }
    
	public MailAccount getAccount() {
		return account;
	}
}
