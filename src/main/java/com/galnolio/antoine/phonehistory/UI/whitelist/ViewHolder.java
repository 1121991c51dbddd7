/*
 * One row of the list: the base class fills the icon, loading view and label from the ids given,
 * and a tap on the remove button reports the row's origin to the handler as an Application.
 */
package com.galnolio.antoine.phonehistory.UI.whitelist;

import android.view.View;

import androidx.annotation.NonNull;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.EventOriginViewHolder;
import com.galnolio.antoine.phonehistory.model.Application;

/**
 * One row of the whitelist: a hidden application with the button that shows it again.
 */
public class ViewHolder extends EventOriginViewHolder implements View.OnClickListener {
    private Handler handler;

    public interface Handler {
        void unWhitelistApplication(Application application);
    }

    public ViewHolder(@NonNull View view) {
        super(view, R.id.iv_icon, R.id.loading_view, R.id.tv_primary);
        view.findViewById(R.id.btn_remove).setOnClickListener(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // With no handler set, a tap does nothing; the cast throws if the bound origin is not an
        // Application.
        if (handler != null) {
            handler.unWhitelistApplication((Application) eventOrigin);
        }
    }
}
