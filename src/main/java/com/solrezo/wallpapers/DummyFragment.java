/*
 * Shows a full-size TextView with the background colour and number taken from the fragment
 * arguments. The arguments must be set before onCreate, because they are read there without a null
 * check. Bundle.getInt gives 0 for a missing key, so a bundle without "colour" or "identifier"
 * shows a transparent background and "Fragment ID: 0".
 */
package com.solrezo.wallpapers;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DummyFragment extends Fragment
{
	private int identifier;
	private int colour;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		colour = args.getInt("colour");
		identifier = args.getInt("identifier");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		TextView tv = new TextView(getActivity());
		tv.setGravity(0x11); // Gravity 센터
		tv.setTextSize(40);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(colour);
		tv.setText("Fragment ID: " + identifier);
		return tv;
}
/**
 * Stores only the "dummy" flag. After recreation, colour and identifier come from the arguments
 * again, not from this bundle.
 */
@Override
public void onSaveInstanceState(Bundle outState)
{
	super.onSaveInstanceState(outState);
	outState.putBoolean("dummy", true);
}
}
