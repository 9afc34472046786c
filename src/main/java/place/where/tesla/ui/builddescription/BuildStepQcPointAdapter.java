/*
 * Shows the quality-check points of one build step as rows and forwards each user action on a row
 * to a Callback. A row whose measurement is 0 lists its check items with pass and fail radio
 * buttons, collapsed to two until expanded. A row whose measurement is 1 instead takes a typed rod
 * length and checks it against the point's pass range. While binding, the adapter sums the number
 * of checkable entries into the step's total count, using adapter-wide flags and a set of counted
 * point ids so that rebinds do not count twice. The first row also starts a one-time tutorial
 * sequence over its visible controls.
 */
package place.where.tesla.ui.builddescription;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import place.where.tesla.R;
import place.where.tesla.base.BaseViewHolder;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.util.KeyboardUtils;
import place.where.tesla.util.NetworkUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class BuildStepQcPointAdapter extends RecyclerView.Adapter<BuildStepQcPointAdapter.ViewHolder> {

    /**
     * Receives every pass, fail, rod, notes, image and tutorial-scroll action; the adapter itself
     * sends nothing to the network.
     */
    private Callback mCallback;
    private List<QCPoint> mQcPointList = new ArrayList<>();
    /**
     * Holds the last trimmed rod input read on submit, shared by all rows.
     */
    String userInput;
    boolean afterPassClick = false;
    Activity context;
    /**
     * Stays null until the first refreshStatus call. While it is null, the first bind of each
     * point adds its items to totalSizeofStep, so the step total is built only from the initial
     * binds.
     */
    Integer changedQcPointPosition;
    /**
     * Running sum written to currentStep after each increase: a check-item point adds its item
     * count and a rod point adds one. For example, points with 3 items, 2 items and one rod point
     * give 6.
     */
    int totalSizeofStep;
    /**
     * Ids of points already added to totalSizeofStep; Set.add returns false for a repeated id, so
     * a row scrolled back into view is not counted again.
     */
    Set<Long> countedQcPoints = new HashSet<>();
    Step currentStep;
    /**
     * Adapter-wide, not per row: once any expand button is clicked it stays true, so every later
     * bind shows full item lists and no longer adds to the step total.
     */
    boolean isChekItemExpanded;
    /**
     * Set after the tutorial runs on row 0; notifyDataChangeTutorial clears it so the next bind of
     * row 0 runs it again.
     */
    boolean isTutorialExcuted = false;
    MaterialShowcaseSequence sequence;
    /**
     * Makes the singleUse key and the first-run scroll apply only to the first tutorial run in
     * this adapter.
     */
    boolean isFirstTime = true;

    public interface Callback {
        void openAddNotesScreen(QCPoint qcpoint);

        void passCheckItemHandling(QCPoint mQcPoint, CheckItem mCheckItem, Step mStep);

        void failCheckItemHandling(QCPoint mQcPoint, CheckItem mCheckItem, Step mStep);

        void zoomImageDialog(QCPoint mQcPoint, int position);

        void addDefacts(QCPoint mQcPoint, CheckItem mCheckItem, String userGivenRodLength, int qcPosition, int status);

        void imageScrollHandling(QCPoint mQcPoint, ImageView imageView, ImageView statusImage);

        void rodDefectHandling(QCPoint point, Step mStep, String userinputString, int qcPosition);

        void showInstruction(QCPoint qcPoint, int qcPosition);

        void onItemDetail(QCPoint qcPoint, Step mStep, int position);

        void scrollScreen();
    }

    public BuildStepQcPointAdapter(Callback callback, Activity context) {
        mCallback = callback;
        this.context = context;
    }

    /**
     * Besides rebinding one row, this leaves changedQcPointPosition non-null for good, which stops
     * all further step counting and makes later empty-state handling clear the item container and
     * rod text.
     */
    public void refreshStatus(int qcPointItem) {
        changedQcPointPosition = qcPointItem;
        notifyItemChanged(qcPointItem);

    }

    public void notifyDataChangeTutorial() {
        isTutorialExcuted = false;
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing points rather than replacing them, and replaces the step that every
     * bind reads; rows only exist after this call, since the count is zero before it.
     */
    public void addToList(List<QCPoint> qcPointList, Step mStep) {
        currentStep = mStep;
        mQcPointList.addAll(qcPointList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates without attaching to the parent, as RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.step_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return mQcPointList.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.root_view)
        View rootView;

        @BindView(R.id.expand_check_item_layout)
        LinearLayout expandCheckItemLayout;

        @BindView(R.id.add_notes_layout)
        LinearLayout addDefectsLayout;

        @BindView(R.id.instructions)
        TextView instructionsTv;

        @BindView(R.id.qc_title)
        TextView mTvwQcTitle;

        @BindView(R.id.left_scroll_img)
        ImageView leftScroll;

        @BindView(R.id.main_image)
        ImageView mainQcImg;

        @BindView(R.id.status_img)
        ImageView imagStatusImg;

        @BindView(R.id.right_scroll_img)
        ImageView rightScroll;

        @BindView(R.id.defect_container_layout)
        LinearLayout defectContainerLayout;

        @BindView(R.id.checkedItemLayout)
        LinearLayout checkedItemLayout;

        @BindView(R.id.zero_check_item)
        TextView zeroCheckedItemTv;

        @BindView(R.id.rod_layout)
        LinearLayout rodLayout;

        @BindView(R.id.rod_length)
        TextView rodLength;

        @BindView(R.id.rod_submit)
        TextView rodSubmit;

        @BindView(R.id.spinner)
        Spinner unitSpinner;

        @BindView(R.id.rod_edittext)
        EditText rodEditext;

        @BindView(R.id.unitValue)
        TextView unitValue;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onBind(final int finalPosition) {
            super.onBind(finalPosition);
            // Measurement 0 selects the check-item layout and 1 the rod layout; any other value
            // leaves those sections as a recycled row last set them.
            final QCPoint qcPoint = mQcPointList.get(finalPosition);
            final int meseurement = qcPoint.getMeasurement();
            mTvwQcTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detail opens only for rod points or points that have check items; a click on
                    // any other title does nothing.
                    if (meseurement == 1 || (qcPoint.getCheckitem() != null && !qcPoint.getCheckitem().isEmpty())) {
                        KeyboardUtils.hideSoftInput(context);
                        mCallback.onItemDetail(qcPoint, currentStep, finalPosition);
                    }

                }
            });

            mainQcImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is passed 1-based, matching the number shown in the title.
                    mCallback.zoomImageDialog(qcPoint, finalPosition + 1);
                }
            });

            // The row image is the step's picture, the same for every point; setZoomedImage then
            // sets a matrix that magnifies the image twice around this point's coordinates.
            Glide.with(context).load(currentStep.getPictureUrl()).asBitmap().centerCrop().into(mainQcImg);
            setZoomedImage(qcPoint.getCoordinateX(), qcPoint.getCoordinateY());
            // For example, the first row of a point titled "Door" reads "1 | Door".
            mTvwQcTitle.setText((finalPosition + 1) + " | " + qcPoint.getTitle());

            if (!afterPassClick) {
                if (meseurement == 0) {
                    rodLayout.setVisibility(View.GONE);
                    defectLayoutItemsHandling(qcPoint, true, finalPosition);
                } else if (meseurement == 1) {
                    rodHandling(qcPoint, finalPosition);
                }
            }
            expandCheckItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isChekItemExpanded = true;
                    defectLayoutItemsHandling(qcPoint, false, finalPosition);

                }
            });

            // Notes stay disabled until the point is marked pass clicked; a pass radio click or an
            // in-range rod value also enables them directly.
            if (qcPoint.isPassClicked()) {
                addDefectsLayout.setClickable(true);
                addDefectsLayout.setEnabled(true);
            } else {
                addDefectsLayout.setClickable(false);
                addDefectsLayout.setEnabled(false);
            }

            addDefectsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.openAddNotesScreen(qcPoint);
                }
            });
            // Instructions are offered only when the point has check items.
            if (qcPoint.getCheckitem() != null && !qcPoint.getCheckitem().isEmpty()) {
                instructionsTv.setVisibility(View.VISIBLE);
            } else {
                instructionsTv.setVisibility(View.GONE);
            }
            instructionsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.showInstruction(qcPoint, finalPosition);
                }
            });

            // Both arrows make the same call with no direction argument, so the callback alone
            // decides which image comes next.
            leftScroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.imageScrollHandling(qcPoint, mainQcImg, imagStatusImg);
                }
            });
            rightScroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.imageScrollHandling(qcPoint, mainQcImg, imagStatusImg);
                }
            });
            // Posting defers the tutorial until this row has been laid out, so the visibility
            // checks in addTutorial see the state set by this bind.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    tutorialCaseHandling(finalPosition);
                }
            });

        }

        /**
         * Runs only for row 0 and only once until notifyDataChangeTutorial resets the flag. On the
         * first run the sequence gets a single-use key so the library shows it once, and the
         * screen scrolls only if that keyed sequence has not fired yet.
         */
        private void tutorialCaseHandling(int finalPosition) {
            if (!mQcPointList.isEmpty() && finalPosition == 0 && !isTutorialExcuted) {
                sequence = new MaterialShowcaseSequence(context);
                if (isFirstTime) {
                    sequence.singleUse(context.getResources().getString(R.string.steps));
                    if (!sequence.hasFired()) {
                        mCallback.scrollScreen();
                    }
                    isFirstTime = !isFirstTime;
                }
                addTutorial();
                isTutorialExcuted = true;

            }
        }

        /**
         * Builds the tutorial from row 0's controls with a 500 ms delay between steps. The expand,
         * instructions and rod steps are added only when those views are visible, so their order
         * follows what this row shows.
         */
        private void addTutorial() {
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500);
            sequence.setConfig(config);
            if (expandCheckItemLayout.getVisibility() == View.VISIBLE) {
                sequence.addSequenceItem(expandCheckItemLayout,
                        context.getResources().getString(R.string.expand_checkpoint_title), context.getResources().getString(R.string.got_it));
            }
            if (instructionsTv.getVisibility() == View.VISIBLE) {
                sequence.addSequenceItem(instructionsTv,
                        context.getResources().getString(R.string.instructions_title), context.getResources().getString(R.string.got_it));
            }
            sequence.addSequenceItem(mainQcImg,
                    context.getResources().getString(R.string.good_bad_image_title), context.getResources().getString(R.string.got_it));
            sequence.addSequenceItem(addDefectsLayout,
                    context.getResources().getString(R.string.add_notes_media_title), context.getResources().getString(R.string.got_it));
            if (rodLayout.getVisibility() == View.VISIBLE) {
                sequence.addSequenceItem(rodSubmit,
                        context.getResources().getString(R.string.rod_submit_title), context.getResources().getString(R.string.got_it));
            }
            sequence.start();
        }

        /**
         * postScale with a pivot keeps the pivot fixed while doubling distances from it. With
         * pivot (100, 50), the pixel at (150, 50) maps to (200, 50) and the pivot stays at (100,
         * 50).
         */
        private void setZoomedImage(float coordinateX, float coordinateY) {
            Matrix matrix = new Matrix();
            matrix.postScale(2f, 2f, coordinateX, coordinateY);
            mainQcImg.setImageMatrix(matrix);
        }

        /**
         * Fills the rod section, then sets listeners; a click on the field only restores the
         * cursor that a submit hides.
         */
        private void rodHandling(final QCPoint qcPoint, final int qcPosition) {
            setDataForRodHandling(qcPoint);
            rodEditext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rodEditext.setCursorVisible(true);
                }
            });

            rodSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rodSubmitApi(qcPoint, qcPosition);

                }
            });
        }

        /**
         * Switches the row to rod mode by hiding all check-item views, and counts a rod point as
         * one entry in the step total during initial binds.
         */
        private void setDataForRodHandling(QCPoint qcPoint) {
            checkedItemLayout.setVisibility(View.GONE);
            zeroCheckedItemTv.setVisibility(View.GONE);
            rodLayout.setVisibility(View.VISIBLE);
            addDefectsLayout.setVisibility(View.VISIBLE);
            expandCheckItemLayout.setVisibility(View.GONE);
            String unit = qcPoint.getUnit();
            unitValue.setText(unit);
            if (changedQcPointPosition == null && countedQcPoints.add(qcPoint.getId())) {
                totalSizeofStep++;
                currentStep.setTotalCount(totalSizeofStep);
            }
            try {
                // Show the range bounds without a zero fraction part
                String[] minSplitValue = String.valueOf(qcPoint.getPassMinRange()).split("\\.");
                String minimumString = String.valueOf(qcPoint.getPassMinRange());
                if (minSplitValue[1].equals("0")) {
                    minimumString = minSplitValue[0];
                }
                String[] maxSplitValue = String.valueOf(qcPoint.getPassMaxRange()).split("\\.");
                String maximumString = String.valueOf(qcPoint.getPassMaxRange());
                if (maxSplitValue[1].equals("0")) {
                    maximumString = maxSplitValue[0];
                }
                // The saved input is written back, or the field cleared, so a recycled row never
                // shows another point's typed value.
                if (qcPoint.getUserInput() != null) {
                    rodEditext.setText(qcPoint.getUserInput());
                } else {
                    rodEditext.setText("");
                }
                rodLength.setText(context.getResources().getString(R.string.thresold_text) + minimumString + " - " + maximumString + " " + qcPoint.getUnit());
                rodSubmit.setText(context.getResources().getString(R.string.submit_text));
                rodEditext.setClickable(true);
                rodEditext.setEnabled(true);
                rodSubmit.setClickable(true);
                rodSubmit.setEnabled(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Offline, only a toast is shown and nothing is sent. Empty input skips the range check
         * but still goes to the callback as "", and text that is not a number shows a toast
         * without calling it. With a range of 10 to 12, "11.5" enables notes and "13" disables
         * them; both bounds are inclusive and the callback gets the value either way.
         */
        private void rodSubmitApi(QCPoint qcPoint, int qcPosition) {

            if (NetworkUtils.isNetworkConnected(context)) {
                userInput = rodEditext.getText().toString().trim();
                try {
                    if (userInput.length() > 0) {
                        double inputdouble = Double.parseDouble(userInput);
                        double maximumrange = qcPoint.getPassMaxRange();
                        if (inputdouble >= qcPoint.getPassMinRange() && inputdouble <= maximumrange) {
                            addDefectsLayout.setClickable(true);
                            addDefectsLayout.setEnabled(true);
                        } else {
                            addDefectsLayout.setClickable(false);
                            addDefectsLayout.setEnabled(false);
                        }
                    }
                    mCallback.rodDefectHandling(qcPoint, currentStep, userInput, qcPosition);
                    rodEditext.setCursorVisible(false);
                } catch (NumberFormatException ne) {
                    Toast.makeText(context, context.getResources().getString(R.string.invalid_num_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * isExapand is true from a bind and false from an expand click. A point's items enter the
         * step total only on an initial bind before anything was expanded and before any
         * refreshStatus call, and only once per id.
         */
        private void defectLayoutItemsHandling(QCPoint qcPoint, boolean isExapand, int qcPosition) {
            List<CheckItem> checkList = qcPoint.getCheckitem();
            if (checkList != null) {
                int checkItemSize = checkList.size();
                if (changedQcPointPosition == null && !isChekItemExpanded && countedQcPoints.add(qcPoint.getId())) {
                    totalSizeofStep += checkItemSize;
                    currentStep.setTotalCount(totalSizeofStep);
                }
                // On a bind before any expansion the controls follow the item count; in every
                // other case the expand button is hidden because the full list is shown.
                if (isExapand && !isChekItemExpanded) {
                    checkitemExpandCaseHandling(checkItemSize);
                } else {
                    expandCheckItemLayout.setVisibility(View.GONE);
                }
                createDynamicView(qcPoint, isExapand, checkList, qcPosition);

            } else {
                // A point without an item list shows as one with no items.
                checkitemExpandCaseHandling(0);
                defectContainerLayout.removeAllViews();
            }
        }

        /**
         * Zero items shows the empty message and hides the list and notes. One or two items fit,
         * so the expand button is made INVISIBLE and keeps its space. Three or more show it. After
         * any refreshStatus call this also clears the item views and the rod text first.
         */
        private void checkitemExpandCaseHandling(int checkListShize) {
            if (changedQcPointPosition != null && defectContainerLayout != null) {
                defectContainerLayout.removeAllViews();
                rodEditext.setText("");
            }
            if (checkListShize == 0) {
                checkedItemLayout.setVisibility(View.GONE);
                addDefectsLayout.setVisibility(View.GONE);
                zeroCheckedItemTv.setVisibility(View.VISIBLE);
            } else if (checkListShize == 1 || checkListShize == 2) {
                checkedItemLayout.setVisibility(View.VISIBLE);
                zeroCheckedItemTv.setVisibility(View.GONE);
                addDefectsLayout.setVisibility(View.VISIBLE);
                expandCheckItemLayout.setVisibility(View.INVISIBLE);
            } else {
                checkedItemLayout.setVisibility(View.VISIBLE);
                zeroCheckedItemTv.setVisibility(View.GONE);
                expandCheckItemLayout.setVisibility(View.VISIBLE);
                addDefectsLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Existing children are removed first because the container is recycled across points. On
         * a collapsed bind only indexes 0 and 1 stay visible, so 5 items show 2 and hide 3; after
         * an expansion all are shown.
         */
        private void createDynamicView(final QCPoint qcPoint, boolean isExpand, final List<CheckItem> checkList, final int qcPosition) {
            defectContainerLayout.removeAllViews();

            for (int i = 0; i < checkList.size(); i++) {

                View checkItemeView = context.getLayoutInflater().inflate(R.layout.defect_layout, null);
                TextView defectNameTv = checkItemeView.findViewById(R.id.defect_name);
                final RadioButton passRB = checkItemeView.findViewById(R.id.pass_rb);
                final RadioButton failRB = checkItemeView.findViewById(R.id.fail_rb);
                // Each item view is newly inflated, so only a stored state of 1 (pass) or 2 (fail)
                // needs to check a button; any other value leaves both unchecked.
                setCheckItemState(checkList.get(i).getTmpState(), passRB, failRB);
                final int finalIndex = i;
                passRB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passRadioButtonHandling(qcPoint, checkList, passRB, finalIndex);
                    }
                });
                failRB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failRadioButtonHandling(qcPoint, checkList, failRB, finalIndex, qcPosition);
                    }
                });

                defectNameTv.setText(checkList.get(i).getTitle());
                defectContainerLayout.addView(checkItemeView);
                if (isExpand && !isChekItemExpanded) {

                    if (i > 1) {
                        checkItemeView.setVisibility(View.GONE);
                    }
                } else {
                    checkItemeView.setVisibility(View.VISIBLE);
                }

            }
        }

        private void setCheckItemState(int tmpState, RadioButton passRB, RadioButton failRB) {
            if (tmpState == 1) {
                passRB.setChecked(true);
            } else if (tmpState == 2) {
                failRB.setChecked(true);
            }

        }

        /**
         * Reports the item as failed with status 2 and no rod length; offline, the click is undone
         * so the radio does not show a state that was never sent.
         */
        private void failRadioButtonHandling(QCPoint qcPoint, List<CheckItem> checkList, RadioButton failRB, int finalIndex, int qcPosition) {
            if (NetworkUtils.isNetworkConnected(context)) {
                mCallback.addDefacts(qcPoint, checkList.get(finalIndex), null, qcPosition, 2);
            } else {
                failRB.setChecked(false);
                Toast.makeText(context, context.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Online, the pass is reported and notes are enabled at once; offline, the click is undone
         * and a toast is shown.
         */
        private void passRadioButtonHandling(QCPoint qcPoint, List<CheckItem> checkList, RadioButton passRB, int finalIndex) {
            if (NetworkUtils.isNetworkConnected(context)) {
                mCallback.passCheckItemHandling(qcPoint, checkList.get(finalIndex), currentStep);
                addDefectsLayout.setClickable(true);
                addDefectsLayout.setEnabled(true);
            } else {
                passRB.setChecked(false);
                Toast.makeText(context, context.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Nothing is released per row; each bind replaces the listeners and the item views.
         */
        @Override
        protected void clear() {

        }
    }
}
