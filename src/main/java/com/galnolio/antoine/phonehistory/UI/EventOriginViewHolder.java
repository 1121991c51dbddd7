package com.galnolio.antoine.phonehistory.UI;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.data_access.IconManager;
import com.galnolio.antoine.phonehistory.model.Application;
import com.galnolio.antoine.phonehistory.model.Document;
import com.galnolio.antoine.phonehistory.model.EventOrigin;

/**
 * Base class for view holders related to an event origin (document or application).
 */
public abstract class EventOriginViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "EventOriginViewHolder";
    protected EventOrigin eventOrigin;

    private ImageView ivIcon;
    private View loadingView;
    private TextView tvName;

    /**
     * Constructor for EventOriginViewHolder. Gives the id of the sub views.
     * @param itemView the main hosting view
     * @param iconId the id of the application icon ImageView
     * @param loadingView the id of the loading View
     * @param nameId the id of the TextView used to display the name/label of the event origin
     */
    public EventOriginViewHolder(@NonNull View itemView, @Nullable @IdRes Integer iconId, @Nullable @IdRes Integer loadingView, @Nullable @IdRes Integer nameId) {
        // A null id leaves the matching view null, yet setIcon, setLoading and the update methods
        // use the icon, loading and name views.
        super(itemView);

        ivIcon = iconId == null ? null : itemView.findViewById(iconId);
        this.loadingView = loadingView == null ? null : itemView.findViewById(loadingView);
        tvName = nameId == null ? null : itemView.findViewById(nameId);
    }

    /**
     * Update this view holder using its actual type (Application or Document).
     * @param eventOrigin the event origin to show
     */
    public void update(EventOrigin eventOrigin){
        // Stored before dispatch, so it is kept even when the type is unhandled.
        this.eventOrigin = eventOrigin;
        if(eventOrigin instanceof Application)
            updateApplication((Application)eventOrigin);
        else if(eventOrigin instanceof Document)
            updateDocument((Document)eventOrigin);
        else
            Log.e(TAG, "unhandled event origin type : " + eventOrigin);
    }

    protected void setIcon(@Nullable Drawable drawable){
        if(drawable != null)
            ivIcon.setImageDrawable(drawable);
        else
            ivIcon.setImageResource(R.drawable.ic_unknown);
    }

    /**
     * The icon and the loading view are always shown one at a time.
     */
    protected void setLoading(boolean loading){
        if(loading){
            ivIcon.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        else{
            ivIcon.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void updateApplication(Application application){
        // The loading view stays visible until the icon callback runs. A callback that comes after
        // the row was bound to another origin is ignored.
        setLoading(true);
        IconManager.getInstance().getApplicationIcon(application.getPackageName(), itemView.getContext(), new IconManager.ResultHandler() {
            @Override
            public void onResult(Drawable icon) {
                if (eventOrigin != application)
                    return;
                setLoading(false);
                setIcon(icon);

            }
        });

        tvName.setText(application.getLabel());
    }

    protected void updateDocument(Document document){
        // Document icons are local resources, so no loading state is needed.
        setLoading(false);

        tvName.setText(document.getLabel());
        // document flags: 2 image, 4 audio, 8 video
        switch (document.getFlag()){
            case 4 :
                ivIcon.setImageResource(R.drawable.ic_audio);
                break;
            case 8 :
                ivIcon.setImageResource(R.drawable.ic_video);
                break;
            case 2 :
                ivIcon.setImageResource(R.drawable.ic_image);
                break;
            default:
                ivIcon.setImageResource(R.drawable.ic_file_download);
                break;
        }
    }
}
