/*
 * Holds a favorite row with its solid image and check mark. Each getter finds its view by id on
 * the first call. If the id is absent, the field stays null and the next call searches again.
 */
package com.solrezo.wallpapers;

import android.view.View;
import android.widget.ImageView;

// 행의 뷰들은 처음 쓸 때 한 번만 찾아 보관한다.
class FavoriteRowHolder
{
	public FavoriteRowHolder( View rowView )
	{
		this.rowView = rowView;
	}
	View rowView;
	ImageView solidImage;
	ImageView favoriteCheck;
	public ImageView getFavoriteCheck()
	{
		if( favoriteCheck == null )
		favoriteCheck = (ImageView) rowView.findViewById(R.id.rowFavoriteChk);
		return favoriteCheck;
	}
	public ImageView getSolidImage()
	{
		if( solidImage == null )
			solidImage = (ImageView) rowView.findViewById(R.id.rowSolidImage);
		return solidImage;
	}
}
