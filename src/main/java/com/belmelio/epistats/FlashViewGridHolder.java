/*
 * Holds the views of one grid cell, either a section header or an equation card, and passes taps
 * on the cell and on its favorite checkbox to a ViewHolderListener, identified by adapter
 * position. The owning adapter fills the cell through the bind methods. The holder keeps the
 * context only to load the title font and to build rounded images.
 */
package com.belmelio.epistats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FlashViewGridHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public TextView mTextView;
    public ImageView mImageView;
    public CheckBox mCheckBox;
    public RelativeLayout mLayout;
    private Context context;
    public ViewHolderListener mListener;

    /**
     * Both callbacks receive getAdapterPosition(), which is RecyclerView.NO_POSITION (-1) when the
     * holder is not currently tied to an adapter row, so implementations should expect that value.
     */
    public interface ViewHolderListener {
        void onCard(int pos);
        void onFav(int pos, boolean select);
    }

    FlashViewGridHolder(View view, Context context, ViewHolderListener listener) {
        super(view);

        this.context = context;
        mListener = listener;
        mTextView = (TextView) view.findViewById(R.id.flash_gridTitle);
        mImageView = (ImageView) view.findViewById(R.id.flash_gridImage);
        mCheckBox = (CheckBox) view.findViewById(R.id.flash_gridFav);
        mLayout = (RelativeLayout) view.findViewById(R.id.flash_gridLayout);

        // The font is read from assets every time a holder is created; createFromAsset throws if
        // the asset file is missing.
        Typeface type = Typeface.createFromAsset(context.getAssets(), "AllerDisplay.ttf");
        mTextView.setTypeface(type);

        // A layout without a favorite box leaves mCheckBox null, so the listener is attached only
        // when the view exists; bindCheckBox must not be called for such a cell.
        if (mCheckBox != null) {
            mCheckBox.setOnCheckedChangeListener(this);
        }
        view.setOnClickListener(this);
    }

    public void bindItem(String title) {
        mTextView.setText(title);
    }

    public void bindImage(Bitmap bmp) {

        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bmp);
        // The radius is in pixels, so the visible rounding changes with screen density.
        roundedDrawable.setCornerRadius(20.0f);
        mImageView.setImageDrawable(roundedDrawable);
        mImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.welcome_bg));
        // FIT_XY stretches the bitmap to the view's bounds, ignoring its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void bindCheckBox(boolean fav) {
        mCheckBox.setChecked(fav);
    }

    @Override
    public String toString() {
        return mTextView.getText().toString();
    }

    @Override
    public void onClick(View view) {
        // Read at tap time rather than stored at bind time, so the position stays correct after
        // items are inserted or removed above this row.
        int pos = getAdapterPosition();
        mListener.onCard(pos);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only react to changes made by the user, not by binding.
        if(buttonView.isPressed()) {
            mListener.onFav(getAdapterPosition(), buttonView.isChecked());
        }
    }
}
