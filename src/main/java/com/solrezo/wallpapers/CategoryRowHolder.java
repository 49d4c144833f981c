/*
 * Holds one category row view and its title, count and image children. The constructor only stores
 * the row, and each getter fills its field on the first call. When an id is missing from the row,
 * the getter returns null, and later calls search again because the field is still null.
 */
package com.solrezo.wallpapers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// 행의 뷰들은 처음 쓸 때 한 번만 찾아 보관한다.
class CategoryRowHolder
{
	public CategoryRowHolder( View rowView )
	{
		this.rowView = rowView;
	}
	View rowView;
	TextView titleView;
	TextView countView;
	ImageView categoryImage;
	public TextView getCountView()
	{
		if( countView == null )
			countView = (TextView) rowView.findViewById(R.id.rowCategoryCount);
		return countView;
	}

	public ImageView getCategoryImage()
	{
		if( categoryImage == null )
		categoryImage = (ImageView) rowView.findViewById(R.id.rowCategoryImage);
			return categoryImage;
	}
	public TextView getTitleView()
	{
		if( titleView == null )
			titleView = (TextView) rowView.findViewById(R.id.rowCategoryTitle);
		return titleView;
	}
}
