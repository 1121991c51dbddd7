/*
 * A dialog that sets its contact layout and registers itself as both click and long-click listener
 * on five buttons, then routes each event by view id. A click opens an email chooser, opens one of
 * three web pages, or closes the dialog. A long press instead copies the email address or a page
 * link to the clipboard. If no app can open a page, an error dialog is shown.
 */
package com.galnolio.antoine.phonehistory.UI;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.Utils;

/**
 * Dialog to allow the user to contact us.
 */
public class ContactUsDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {
    public ContactUsDialog(@NonNull Context context) {
        // A theme id of 0 makes Dialog fall back to the default dialog theme of the context.
        this(context, 0);
    }

    public ContactUsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be set before initViews, because findViewById searches the content view;
        // without it the lookups return null and initView throws.
        setContentView(R.layout.dialog_contact_us);
        initViews();
    }

    private void initViews(){
        initView(findViewById(R.id.btn_send_email));
        initView(findViewById(R.id.btn_contact_facebook));
        initView(findViewById(R.id.btn_contact_instagram));
        initView(findViewById(R.id.btn_contact_twitter));
        initView(findViewById(R.id.btn_dismiss));
    }

    /**
     * Every button gets both listeners, including dismiss, whose long press onLongClick does not
     * consume.
     */
    private void initView(View view){
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_send_email:
                sendEmail();
                break;
            case R.id.btn_contact_facebook:
                openPage(R.string.url_facebook);
                break;
            case R.id.btn_contact_instagram:
                openPage(R.string.url_instagram);
                break;
            case R.id.btn_contact_twitter :
                openPage(R.string.url_twitter);
                break;
            case R.id.btn_dismiss:
                cancel();
                break;
        }
    }

    /**
     * Start email client to send a pre-filled email to us.
     */
    private void sendEmail(){
        // ACTION_SENDTO with a mailto URI limits the candidates to apps that handle mailto links.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@contact.example" ));
        String feedback = getContext().getResources().getString(R.string.email_subject_feedback);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, feedback);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.email_content_text_feedback));

        try {
            // The dialog is cancelled only after the chooser starts; if starting throws, the
            // dialog stays open and a short error toast appears.
            getContext().startActivity(Intent.createChooser(sendIntent, feedback));
            cancel();
        } catch (ActivityNotFoundException e){
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    private void openPage(@StringRes int url){
        // A false result means no activity could handle the view intent for the resolved URL.
        if(!Utils.openPage(getContext(), url))
            Utils.showDialogErrorOpeningWebPage(getContext());
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true marks the long press as handled, so no click follows it.
        switch (view.getId()){
            case R.id.btn_send_email :
                ClipboardManager manager = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText(getContext().getString(R.string.email_clipboard_label), "support@contact.example");
                manager.setPrimaryClip(data);
                Toast.makeText(getContext(), R.string.toast_email_address_copied, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.btn_contact_facebook :
                Utils.copyAsLink(getContext(), R.string.url_facebook);
                return true;
            case R.id.btn_contact_instagram :
                Utils.copyAsLink(getContext(), R.string.url_instagram);
                return true;
            case R.id.btn_contact_twitter :
                Utils.copyAsLink(getContext(), R.string.url_twitter);
                return true;
        }
        // The dismiss button and any other id return false, leaving the long press unhandled.
        return false;
    }
}
