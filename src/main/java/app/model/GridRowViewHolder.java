/*
 * Caches child views of one inflated grid row so each is found by id only until it is found once.
 * Each getter checks its field, calls findViewById on the root view given to the constructor only
 * while that field is still null, casts the result to the field's type and keeps it for later
 * calls. Most getters come in numbered sets of three, each reading a differently named id of the
 * same kind, so a caller picks a slot by picking the getter. The root must be a layout that
 * contains these ids.
 */
package app.model;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrezo.wallpapers.R;

public class GridRowViewHolder {
    /**
     * Root that every lookup searches; set once by the constructor and never reassigned in this
     * class.
     */
    View itemView;
    LinearLayout imageLayout;
    /**
     * These three public image fields are not filled by any getter here; callers assign and read
     * them directly.
     */
    public ImageView thumbnailView;
    public ImageView coverImageView;
    public ImageView previewImageView;
    LinearLayout gridRow1;
    LinearLayout gridRow2;
    LinearLayout gridRow3;
    ImageView rowImage;
    ImageView rowImage2;
    ImageView rowImage3;
    ImageView rowFavoriteChk;
    ImageView rowFavoriteChk2;
    ImageView rowFavoriteChk3;
    Button rowFavorite;
    Button rowFavorite2;
    Button rowFavorite3;
    TextView rowCount;
    TextView rowCount2;
    TextView rowCount3;
    ImageView selectorImage;
    ImageView selectorImage2;
    ImageView selectorImage3;
    LinearLayout ad2Layout;
    /**
     * Starts at the default 0; this class neither sets nor reads it, so its meaning comes entirely
     * from callers.
     */
    public int position;

    /**
     * No lookups happen here; every child view is found lazily on the first call to its getter, so
     * an id missing from the layout only matters when its getter is called.
     */
    public GridRowViewHolder(View itemView) {
        this.itemView = itemView;
    }

    /**
     * When findViewById finds no view with this id it returns null, the field stays null and the
     * next call searches again; when the found view is not a TextView the cast throws
     * ClassCastException. Every getter below follows the same rules for its own type and id.
     */
    public TextView getRowCount() {
        if (rowCount == null) {
            rowCount = (TextView)itemView.findViewById(R.id.rowCount);
        }

        return rowCount;
    }

    public TextView getRowCount2() {
        if (rowCount2 == null) {
            rowCount2 = (TextView)itemView.findViewById(R.id.rowCount2);
        }
        return rowCount2;
    }

    public TextView getRowCount3() {
        if (rowCount3 == null) {
            rowCount3 = (TextView)itemView.findViewById(R.id.rowCount3);
        }
        return rowCount3;
    }

    public Button getRowFavorite() {
        if (rowFavorite == null) {
            rowFavorite = (Button)itemView.findViewById(R.id.rowFavorite);
        }
        return rowFavorite;
    }

    public Button getRowFavorite2() {
        if (rowFavorite2 == null) {
            rowFavorite2 = (Button)itemView.findViewById(R.id.rowFavorite2);
        }
        return rowFavorite2;
    }

    public Button getRowFavorite3() {
        if (rowFavorite3 == null) {
            rowFavorite3 = (Button)itemView.findViewById(R.id.rowFavorite3);
        }
        return rowFavorite3;
    }

    public ImageView getRowFavoriteChk() {
        if (rowFavoriteChk == null) {
            rowFavoriteChk = (ImageView)itemView.findViewById(R.id.rowFavoriteChk);
        }
        return rowFavoriteChk;
    }

    public ImageView getRowFavoriteChk2() {
        if (rowFavoriteChk2 == null) {
            rowFavoriteChk2 = (ImageView)itemView.findViewById(R.id.rowFavoriteChk2);
        }
        return rowFavoriteChk2;
    }

    public ImageView getRowFavoriteChk3() {
        if (rowFavoriteChk3 == null) {
            rowFavoriteChk3 = (ImageView)itemView.findViewById(R.id.rowFavoriteChk3);
        }
        return rowFavoriteChk3;
    }

    public ImageView getRowImage() {
        if (rowImage == null) {
            rowImage = (ImageView)itemView.findViewById(R.id.rowImage);
        }

        return rowImage;
    }

    public ImageView getRowImage2() {
        if (rowImage2 == null) {
            rowImage2 = (ImageView)itemView.findViewById(R.id.rowImage2);
        }

        return rowImage2;
    }

    public ImageView getRowImage3() {
        if (rowImage3 == null) {
            rowImage3 = (ImageView)itemView.findViewById(R.id.rowImage3);
        }

        return rowImage3;
    }

    public LinearLayout getAd2Layout() {
        if (ad2Layout == null) {
            ad2Layout = (LinearLayout)itemView.findViewById(R.id.ad2Layout);
        }
        return ad2Layout;
    }

    public LinearLayout getImageLayout() {
        if (imageLayout == null) {
            imageLayout = (LinearLayout)itemView.findViewById(R.id.imageLayout);
        }
        return imageLayout;
    }

    /**
     * Looks up the id grid3_row1 rather than an id named after the getter; getGridRow2 and
     * getGridRow3 follow the same grid3_ naming.
     */
    public LinearLayout getGridRow1() {
        if (gridRow1 == null) {
            gridRow1 = (LinearLayout)itemView.findViewById(R.id.grid3_row1);
        }
        return gridRow1;
    }

    public LinearLayout getGridRow2() {
        if (gridRow2 == null) {
            gridRow2 = (LinearLayout)itemView.findViewById(R.id.grid3_row2);
        }
        return gridRow2;
    }

    public LinearLayout getGridRow3() {
        if (gridRow3 == null) {
            gridRow3 = (LinearLayout)itemView.findViewById(R.id.grid3_row3);
        }
        return gridRow3;
    }

    public ImageView getSelectorImage() {
        if (selectorImage == null) {
            selectorImage = (ImageView)itemView.findViewById(R.id.selectorImage);
        }
        return selectorImage;
    }

    public ImageView getSelectorImage2() {
        if (selectorImage2 == null) {
            selectorImage2 = (ImageView)itemView.findViewById(R.id.selectorImage2);
        }
        return selectorImage2;
    }

    public ImageView getSelectorImage3() {
        if (selectorImage3 == null) {
            selectorImage3 = (ImageView)itemView.findViewById(R.id.selectorImage3);
        }
        return selectorImage3;
    }

    public View getItemView() {
        return itemView;
    }

}
