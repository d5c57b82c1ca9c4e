/*
 * Shows a grid of selectable icons as rows of up to six cells. The data is a list of rows, and
 * each row is a list of GalleryIcon objects. Tapping a cell first clears the selection flag of
 * every other icon in every row, then repaints the tapped row, then flips the tapped icon, so
 * after any tap at most one icon is selected. The selection state lives in the GalleryIcon objects
 * themselves, and getIcons exposes them so the caller can find the chosen icon. Other rows already
 * on screen show their cleared state only when they are bound again.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.security.Logger;

import com.amazeforkids.R;

import java.util.ArrayList;

public class ChooseIconGalleryAdapter extends RecyclerView.Adapter<ChooseIconGalleryAdapter.IconViewHolder> {

    /**
     * Each raw row is read back as ArrayList<GalleryIcon>. Only the first six entries of a row can
     * be drawn, and null entries are skipped when painting.
     */
    private ArrayList<ArrayList> icons;

    public ChooseIconGalleryAdapter(ArrayList<ArrayList> icons) {
        this.icons = icons;
    }

     class IconViewHolder extends RecyclerView.ViewHolder {
        /**
         * These six fixed image slots map to indexes 0 to 5 of the bound row's list.
         */
        ImageView icon1, icon2, icon3, icon4, icon5, icon6;

        IconViewHolder(View itemView) {
            super(itemView);
            try {
                icon1 = itemView.findViewById(R.id.img1);
                icon2 = itemView.findViewById(R.id.img2);
                icon3 = itemView.findViewById(R.id.img3);
                icon4 = itemView.findViewById(R.id.img4);
                icon5 = itemView.findViewById(R.id.img5);
                icon6 = itemView.findViewById(R.id.img6);

                // Each listener passes the whole row view along, so updateRowIcons can repaint all
                // six slots and not just the tapped one.
                icon1.setOnClickListener((View view) -> {
                    onIcon1Click(itemView, view);
                });

                icon2.setOnClickListener((View view) -> {
                    onIcon2Click(itemView, view);
                });

                icon3.setOnClickListener((View view) -> {
                    onIcon3Click(itemView, view);
                });

                icon4.setOnClickListener((View view) -> {
                    onIcon4Click(itemView, view);
                });

                icon5.setOnClickListener((View view) -> {
                    onIcon5Click(itemView, view);
                });

                icon6.setOnClickListener((View view) -> {
                    onIcon6Click(itemView, view);
                });
            }
            catch (Exception ex) {
                // If wiring the slots fails, the error is logged and not thrown, so the row still
                // inflates.
                Logger.logError("ChooseIconGalleryAdapter", ex.getMessage() != null ? ex.getMessage() : "");
            }
        }

        private void onIcon1Click(View itemView, View v) {
            // getAdapterPosition picks the data row and the fixed index 0 picks the first icon in
            // it. The other five handlers differ only in their index and slot.
            toggleIcon(getAdapterPosition(), itemView, 0, icon1);
        }

        private void onIcon2Click(View itemView, View v) {
            toggleIcon(getAdapterPosition(), itemView,1, icon2);
        }

        private void onIcon3Click(View itemView, View v) {
            toggleIcon(getAdapterPosition(), itemView,2, icon3);
        }

        private void onIcon4Click(View itemView, View v) {
            toggleIcon(getAdapterPosition(), itemView,3, icon4);
        }

        private void onIcon5Click(View itemView, View v) {
            toggleIcon(getAdapterPosition(), itemView,4, icon5);
        }

        private void onIcon6Click(View itemView, View v) {
            toggleIcon(getAdapterPosition(), itemView,5, icon6);
        }
    }

    /**
     * Returns the live list, so the caller sees the selection flags that taps have set.
     */
    public ArrayList<ArrayList> getIcons() {
        return icons;
    }

    /**
     * The clear loop skips only the icon at selectedRowIndex and selectedIndex, leaving that
     * icon's flag as it was so toggleIcon can flip it next. After clearing, it repaints all six
     * slots of the tapped row from their flags.
     */
    private void updateRowIcons(int selectedRowIndex, View view, int selectedIndex) {
        try {
            /* clear the selection of every icon except the chosen one */
            for (int i = 0; i < icons.size(); i++) {
                ArrayList<GalleryIcon> innerList = icons.get(i);
                for(int inner = 0; inner< innerList.size(); inner++) {
                    if(i != selectedRowIndex || inner != selectedIndex) {
                        GalleryIcon icon = innerList.get(inner);
                        if (icon != null) {
                            icon.setSelected(false);
                        }
                    }
                }
            }

            ArrayList<GalleryIcon> rowIcons = icons.get(selectedRowIndex);
            for(int j=0; j<rowIcons.size(); j++) {
                // j maps to the slot ids img1 to img6, so any icon past the sixth is never drawn.
                if(j ==0) {
                    ImageView img = view.findViewById(R.id.img1);
                    applyIconBackground(img, rowIcons.get(j));
                }
                else if(j == 1) {
                    ImageView img = view.findViewById(R.id.img2);
                    applyIconBackground(img, rowIcons.get(j));
                }
                else if(j == 2) {
                    ImageView img = view.findViewById(R.id.img3);
                    applyIconBackground(img, rowIcons.get(j));
                }
                else if(j == 3) {
                    ImageView img = view.findViewById(R.id.img4);
                    applyIconBackground(img, rowIcons.get(j));
                }
                else if(j == 4) {
                    ImageView img = view.findViewById(R.id.img5);
                    applyIconBackground(img, rowIcons.get(j));
                }
                else if(j == 5) {
                    ImageView img = view.findViewById(R.id.img6);
                    applyIconBackground(img, rowIcons.get(j));
                }
            }

        }
        catch (Exception ex) {
            Logger.logError("ChooseIconGalleryAdapter", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    /**
     * The order matters: updateRowIcons clears every other icon first, and only then is the tapped
     * icon's flag inverted and its slot repainted. Example: if the icon at row 2, index 3 is
     * selected and tapped again, the first step leaves it selected and the flip turns it off, so
     * no icon remains chosen.
     */
    private void toggleIcon(int index, View view, int iconIndex, ImageView img) {
        try {
            updateRowIcons(index, view, iconIndex);
            ArrayList<GalleryIcon> rowIcons = icons.get(index);
            // A tap on a slot past the end of a short row does nothing here. Because no icon
            // matched the skip test, the clearing step has already unselected every icon.
            if(iconIndex < rowIcons.size()) {
                GalleryIcon icon = rowIcons.get(iconIndex);
                if(icon != null) {
                    boolean isSelected = icon.isSelected();
                    if(!isSelected) {
                        icon.setSelected(true);
                    }
                    else {
                        icon.setSelected(false);
                    }
                    applyIconBackground(img, icon);
                }
            }
        }
        catch (Exception ex) {
            Logger.logError("ChooseIconGalleryAdapter", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    /**
     * Picks the selected or the normal drawable according to the icon's flag. A null icon leaves
     * the slot untouched.
     */
    private void applyIconBackground(ImageView img, GalleryIcon icon) {
        if(icon != null) {
            try {
                boolean isSelected = icon.isSelected();
                if (isSelected) {
                    img.setBackground(icon.getSelectedBackground());
                } else {
                    img.setBackground(icon.getNormalBackground());
                }
            }
            catch (Exception ex) {
                Logger.logError("ChooseIconGalleryAdapter", ex.getMessage() != null ? ex.getMessage() : "");
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.icons != null ? icons.size() : 0;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        try {
            if(icons != null && icons.size() > 0) {
                ImageView icon1 = holder.icon1;
                ImageView icon2 = holder.icon2;
                ImageView icon3 = holder.icon3;
                ImageView icon4 = holder.icon4;
                ImageView icon5 = holder.icon5;
                ImageView icon6 = holder.icon6;

                // All six backgrounds are reset first, so a row with fewer icons shows empty slots
                // and not icons left over from the row this holder showed before.
                icon1.setBackground(null);
                icon2.setBackground(null);
                icon3.setBackground(null);
                icon4.setBackground(null);
                icon5.setBackground(null);
                icon6.setBackground(null);

                // position indexes the outer list of rows, so each adapter item is one whole row
                // of icons.
                ArrayList<GalleryIcon> rowIcons = icons.get(position);
                for(int i=0; i< rowIcons.size(); i++) {
                    if(i ==0) {
                        applyIconBackground(icon1, rowIcons.get(i));
                    }
                    else if(i == 1) {
                        applyIconBackground(icon2, rowIcons.get(i));
                    }
                    else if(i == 2) {
                        applyIconBackground(icon3, rowIcons.get(i));
                    }
                    else if(i == 3) {
                        applyIconBackground(icon4, rowIcons.get(i));
                    }
                    else if(i == 4) {
                        applyIconBackground(icon5, rowIcons.get(i));
                    }
                    else if(i == 5) {
                        applyIconBackground(icon6, rowIcons.get(i));
                    }
                }

            }
        }
        catch (Exception ex) {
            Logger.logError("ChooseIconGalleryAdapter", ex.getMessage() != null ? ex.getMessage() : "");
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same six-slot layout, whatever the view type.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_choose_icon, parent, false);
        return new IconViewHolder(view);
    }
}
