/*
 * Shows a scrollable list of font names, each drawn in its own typeface, and lets the user pick
 * one for the current countdown. onCreate loads the current countdown and the font names,
 * onCreateView attaches a FontAdapter to the RecyclerView, and onResume scrolls the list to the
 * saved font once layout has happened. The adapter keeps one checked row index, seeded from the
 * countdown's font family. A tap moves that index, rebinds every row and passes the chosen index
 * to the host activity.
 */
package com.cg.android.countdown.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class FragmentFonts extends Fragment {
    String[] items;
    ObservableScrollView scrollView;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * newInstance writes these static fields rather than fragment arguments, so every
     * FragmentFonts instance sees the values from the latest newInstance call.
     */
    static int iCountDownID;
    static int scrollY;
    FontAdapter fontAdapter;
    CountdownEntity mCountdownEntity;
    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";

    public FragmentFonts() {
        // Required empty public constructor
    }

    public static FragmentFonts newInstance(int ScrollY, int CountDownID) {
        FragmentFonts fragment = new FragmentFonts();
        iCountDownID = CountDownID;
        scrollY = ScrollY;

        return fragment;
    }

    void initialise_widgets(View layout) {
        recyclerView = layout.findViewById(R.id.recyclerfonttext);
        scrollView = layout.findViewById(R.id.scroll);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font index stored on this countdown both seeds the adapter's checked row and drives
        // the scroll in onResume. The Fragment lifecycle runs onCreate before onCreateView, so it
        // is set before the adapter constructor reads it.
        mCountdownEntity = CgUtils.getCurrentCountdown(getActivity());
        //Initialise fonts
        CgUtils.initialise_font(getActivity());
        // Array order defines the font indices: the name at index i is drawn with getTypeface(i),
        // and i is the value compared with getFontFamily and passed to setFont.
        items = getActivity().getResources().getStringArray(R.array.font_list_preferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_fonts, container, false);
        initialise_widgets(layout);

        mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        CgUtils.showLog("Font Fragment", "onCreateView");
        // A new adapter is built on every view creation, so its checked row is re-read from
        // mCountdownEntity each time.
        fontAdapter = new FontAdapter(getActivity(), items);
        recyclerView.setAdapter(fontAdapter);

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll waits until the RecyclerView has been laid out. The listener removes itself
        // after its first call, so later layouts, such as those caused by a row tap, do not snap
        // the list back. Each onResume registers a fresh listener.
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CgUtils.showLog("addOnGlobalLayoutListener", "addOnGlobalLayoutListener");
                // The offset is in pixels from the list's top edge. For example, font family 3
                // places row 3 fifty pixels below the top.
                mLayoutManager.scrollToPositionWithOffset(mCountdownEntity.getFontFamily(), 50);

                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * Single-choice adapter: lastCheckedPos is the one row drawn as checked and highlighted, and
     * every bind compares against it.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.RecyclerViewHolder> implements View.OnClickListener {
        public CheckBox lastChecked = null;
        String[] fontsArray;
        private int lastCheckedPos = -1;
        int mPosition;

        public FontAdapter(Context context, String[] fonts) {
            this.fontsArray = fonts;
            this.lastCheckedPos = mCountdownEntity.getFontFamily();
        }

        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.font_item, parent, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onClick(View v) {

        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            public TextView title;

            public LinearLayout fontlayout;

            public CheckBox isSelected;

            public RecyclerViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.txtFontType);
                fontlayout = view.findViewById(R.id.fontlayout);
                isSelected = view.findViewById(R.id.isSelected);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition is the holder's position at tap time. Rebinding the full
                        // range redraws every checkbox and colour from the new lastCheckedPos,
                        // which clears the old choice. For example, if the old choice was 1 and
                        // row 4 is tapped, row 1 turns unchecked and white while row 4 turns
                        // checked and light blue.
                        lastCheckedPos = RecyclerViewHolder.this.getPosition();
                        notifyItemRangeChanged(0, fontsArray.length);
                        // The tag is the row position that onBindViewHolder stores on the title,
                        // the layout and the checkbox.
                        int position = (int) v.getTag();

                        mLayoutManager.scrollToPositionWithOffset(position, 50);

                        // The colour changes at once, before the queued rebind runs. The next line
                        // casts the host activity to ManageCountDown, so hosting this fragment
                        // elsewhere throws ClassCastException on a tap.
                        RecyclerViewHolder.this.title.setTextColor(getResources().getColor(R.color.color_A500_lightblue));
                        ((ManageCountDown) getActivity()).setFont(position);
                    }
                };

                // The row, the inner layout and the checkbox share one listener, so a tap anywhere
                // selects the font. The checkbox's own toggle is then overwritten by the rebind.
                view.setOnClickListener(clickListener);
                fontlayout.setOnClickListener(clickListener);
                isSelected.setOnClickListener(clickListener);

            }
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.title.setText(fontsArray[position]);
            holder.title.setTypeface(CgUtils.getTypeface(position));
            holder.title.setTag(position);
            holder.fontlayout.setTag(position);

            holder.isSelected.setTag(position);
            // Both the checked state and the colour are set in each branch because recycled
            // holders keep whatever the previous row left. For example, with lastCheckedPos 2,
            // only row 2 is checked and light blue, and every other row is unchecked and white.
            holder.isSelected.setChecked(position == lastCheckedPos);
            if (position == lastCheckedPos) {
                holder.title.setTextColor(getResources().getColor(R.color.color_A500_lightblue));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.round_white));
            }
        }

        @Override
        public int getItemCount() {
            return fontsArray.length;
        }
    }

}
