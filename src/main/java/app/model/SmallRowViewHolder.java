/*
 * Holds one list row's root view and finds five of its child views by id on first request, keeping
 * each for later calls. Each getter runs findViewById only while its field is still null, so an id
 * that is not found is searched again on every call.
 */
package app.model;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrezo.wallpapers.R;

public class SmallRowViewHolder {
    View itemView;
    ImageView rowImage;
    ImageView selectorImage;
    ImageView thumbnailImage;
    ImageView coverImage;
    ImageView overlayImage;
    ImageView favoriteIcon;
    ImageView countIcon;
    ImageView rowFavoriteChk;
    ImageView iconImage;
    ImageView badgeImage;
    Button rowFavorite;
    TextView rowCount;
    public int position;
    /**
     * Public and separate from selectorImage; getSelectorImage fills only selectorImage, never
     * this field.
     */
    public ImageView selectorImageView;

    /**
     * No lookups happen here; they wait for the getters.
     */
    public SmallRowViewHolder(View view) {
        itemView = view;
    }

    public TextView getRowCount() {
        if (rowCount == null) {
            rowCount = (TextView)itemView.findViewById(R.id.rowCount);
        }

        return rowCount;
    }

    public Button getRowFavorite() {
        if (rowFavorite == null) {
            rowFavorite = (Button)itemView.findViewById(R.id.rowFavorite);
        }
        return rowFavorite;
    }

    public ImageView getRowFavoriteChk() {
        if (rowFavoriteChk == null) {
            rowFavoriteChk = (ImageView)itemView.findViewById(R.id.rowFavoriteChk);
        }
        return rowFavoriteChk;
    }

    public ImageView getRowImage() {
        if (rowImage == null) {
            rowImage = (ImageView)itemView.findViewById(R.id.rowImage);
        }

        return rowImage;
    }

    public ImageView getSelectorImage() {
        if (selectorImage == null) {
            selectorImage = (ImageView)itemView.findViewById(R.id.selectorImage);
        }
        return selectorImage;
    }

    public View getItemView() {
        return itemView;
    }
}
