/*
 * Shows one tile per EnxStream in a RecyclerView grid. Each tile is sized from the screen
 * orientation, the stream count, the tile's position and share flags fixed at construction.
 * onCreateViewHolder inflates every tile at the full mHeight by mWidth area. onBindViewHolder
 * computes the tile's own size, sets the stream name, sizes the avatar and moves the stream's
 * EnxPlayerView from any parent into the tile. Leader view bypasses the grid and uses sizes given
 * through setListItemWidth and setListItemHeight. Long presses are forwarded to an optional
 * ItemClickListener.
 */
package pelvania.Controller;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltetro.pelvania.R;

import java.util.List;

import org.json.JSONObject;

public class EnxRecyclerViewAdapter extends RecyclerView.Adapter<EnxRecyclerViewAdapter.ViewHolder> {

    private List<EnxStream> mValues;
    private Context mContext;
    private int mHeight;
    private int mWidth;
    /**
     * True when a share room or a canvas object was passed. Together with isExpand and isShareAck,
     * it selects the share branches in onBindViewHolder.
     */
    private boolean isShare = false;
    private int avatarWidth, avatarHeight;
    private boolean isExpand = false;
    private boolean isShareAck = false;

    /**
     * Leader-view tile width, paired with listItemHeight. Both stay 0 unless their setters are
     * called before binding, which gives a 0 by 0 tile.
     */
    private int listItemWidth;




    public void setScaleToFit(boolean scaleToFit) {
        isScaleToFit = scaleToFit;
    }

    /**
     * Chooses the tile padding at bind time: 15 pixels per side when true, 1 otherwise.
     */
    private boolean isScaleToFit;


    private boolean isLeaderView;



    private int listItemHeight;

    ItemClickListener onItemClickListener;


    public interface ItemClickListener {
        void onItemLongClick(int position);
    }

    /**
     * Leaves isLeaderView false and the listener null, so tiles use the grid sizes and long
     * presses are consumed without effect.
     */
    protected EnxRecyclerViewAdapter(Context context, List<EnxStream> items, int mHeight, int mWidth, JSONObject shareRoom, JSONObject canvasObject, boolean isShareExpand, boolean isShareAck) {
        mValues = items;
        mContext = context;
        this.mHeight = mHeight;
        this.mWidth = mWidth;
        if (shareRoom == null && canvasObject == null)
            isShare = false;
        else
            isShare = true;
        isExpand = isShareExpand;
        this.isShareAck = isShareAck;

    }

    /**
     * Adds leader-view mode and a long-click listener. The share flags are set exactly as in the
     * other constructor.
     */
    protected EnxRecyclerViewAdapter(Context context, List<EnxStream> items, int mHeight, int mWidth, boolean isLeaderView, ItemClickListener clickListener, JSONObject shareRoom,JSONObject canvasObject,boolean isShareExpand,boolean isShareAck) {
        mValues = items;
        mContext = context;
        this.mHeight = mHeight;
        this.mWidth = mWidth;
        this.isLeaderView = isLeaderView;
        onItemClickListener = clickListener;
        if (shareRoom == null && canvasObject == null)
            isShare = false;
        else
            isShare = true;
        isExpand =isShareExpand;
        this.isShareAck = isShareAck;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView userName;
        public RelativeLayout relativeLayout;
        public RelativeLayout rlMain;

        public ViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.user_name);
            // The name label is drawn at half opacity.
            userName.setAlpha(0.5f);
            relativeLayout = view.findViewById(R.id.imageView);
            rlMain = view.findViewById(R.id.rlMain);
            rlMain.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // getLayoutPosition gives the tile's position in the current layout. True is returned
            // even with no listener, so the press is always consumed.
            if (v.getId() == R.id.rlMain && onItemClickListener != null) {
                onItemClickListener.onItemLongClick(getLayoutPosition());
            }
            return true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_item, parent, false);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The root takes the whole mHeight by mWidth area. The per-tile size computed at bind time
        // is applied to rlMain inside it.
        lp.height = mHeight;
        lp.width = mWidth;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are never returned to the pool, and getItemViewType gives each position its own
        // type, so a holder and the player view placed in it stay tied to one position.
        holder.setIsRecyclable(false);

        int height = 0, width = 0;
        // Portrait and landscape use mirrored tables in which rows and columns swap roles.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isLeaderView) {
                width = listItemWidth;
                height = listItemHeight;
                avatarWidth = 100;
                avatarHeight = 100;
            } else if (mValues.size() == 1) {
                height = mHeight;
                width = mWidth;
                Log.i("itemWidth", width + "");
                Log.i("itemHeight", height + "");
            } else if (mValues.size() == 2) {
                // Share mode needs isShare with neither isExpand nor isShareAck. In portrait it
                // puts the two tiles side by side; otherwise they stack.
                if (isShare && !isExpand && !isShareAck) {
                    height = mHeight;
                    width = mWidth / 2;
                } else {
                    height = mHeight / 2;
                    width = mWidth;
                }
            } else if (mValues.size() > 2 && mValues.size() <= 10) {
                if (isShare & !isExpand && !isShareAck) {
                    // Share mode uses two rows: 6 tiles over mWidth 900 are 300 wide and half of
                    // mHeight high. For an odd count the last tile takes full height in an extra
                    // column, so 5 tiles over 900 get columns of 300.
                    if (mValues.size() % 2 == 0) {
                        height = mHeight / 2;
                        width = mWidth / (mValues.size() / 2);
                    } else {
                        if (position == (mValues.size() - 1)) {
                            height = mHeight;
                        } else {
                            height = mHeight / 2;
                        }
                        width = mWidth / ((mValues.size() / 2) + 1);
                    }
                } else {
                    // Two columns: 4 tiles on mHeight 1200 are 600 high. For 5 tiles there are
                    // three rows of 400, and the last tile spans the full width.
                    if (mValues.size() % 2 == 0) {
                        height = mHeight / (mValues.size() / 2);
                        width = mWidth / 2;
                    } else {
                        if (position == (mValues.size() - 1)) {
                            width = mWidth;
                        } else {
                            width = mWidth / 2;
                        }
                        height = mHeight / ((mValues.size() / 2) + 1);
                    }
                }
            } else if (mValues.size() > 10) {
                // Above ten streams the share test requires isShareAck to be true, unlike the
                // smaller counts. It gives five columns of half-height tiles.
                if (isShare  && !isExpand && isShareAck) {
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / 5;
                        height = mHeight / 2;
                    } else {
                        if (position == (mValues.size() - 1)) {
                            height = mHeight;
                        } else {
                            height = mHeight / 2;
                        }
                        width = mWidth / 5;
                    }
                    if (width / 2 > 500) {
                        avatarWidth = 75;
                        avatarHeight = 75;
                    } else {
                        avatarWidth = 50;
                        avatarHeight = 50;
                    }

                } else {
                    // Two columns of rows a fifth of mHeight high: 12 tiles on mHeight 2000 are
                    // 400 high and fill six rows.
                    if (mValues.size() % 2 == 0) {
                            width = mWidth / 2;
                    } else {
                        if (position == (mValues.size() - 1)) {
                            width = mWidth;
                        } else {
                            width = mWidth / 2;
                        }
                    }
                    height = mHeight / 5;
                }

            }
        }
        else{
            if (isLeaderView) {
                width = listItemWidth;
                height = listItemHeight;
                avatarWidth = 100;
                avatarHeight = 100;
            } else if (mValues.size() == 1) {
                height = mHeight;
                width = mWidth;
            } else if (mValues.size() == 2) {
                // Landscape share mode stacks the two tiles, the mirror of portrait.
                if (isShare && !isExpand && !isShareAck) {
                    height = mHeight / 2;
                    width = mWidth;
                } else {
                    height = mHeight;
                    width = mWidth / 2;
                }
            } else if (mValues.size() > 2 && mValues.size() <= 10) {
                // Mirror of the portrait share branch: two columns, and for an odd count the last
                // tile spans the width.
                if (isShare && !isExpand && !isShareAck) {
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / 2;
                        height = mHeight / (mValues.size() / 2);
                    } else {
                        if (position == (mValues.size() - 1)) {
                            width = mWidth;
                        } else {
                            width = mWidth / 2;
                        }
                        height = mHeight / ((mValues.size() / 2) + 1);
                    }
                } else {
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / (mValues.size() / 2);
                        height = mHeight / 2;
                    } else {
                        if (position == (mValues.size() - 1)) {
                            height = mHeight;
                        } else {
                            height = mHeight / 2;
                        }
                        width = mWidth / ((mValues.size() / 2) + 1);
                    }
                }
            } else if (mValues.size() > 10) {
                // Two columns of fifth-height rows in this branch; the other branch uses five
                // columns of half-height tiles.
                if (isShare && !isExpand && isShareAck) {
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / 2;
                    } else {
                        if (position == (mValues.size() - 1)) {
                            width = mWidth;
                        } else {
                            width = mWidth / 2;
                        }
                    }
                    height = mHeight / 5;
                } else {
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / 5;
                        height = mHeight / 2;
                    } else {
                        if (position == (mValues.size() - 1)) {
                            height = mHeight;
                        } else {
                            height = mHeight / 2;
                        }
                        width = mWidth / 5;
                    }
                    if (width / 2 > 500) {
                        avatarWidth = 75;
                        avatarHeight = 75;
                    } else {
                        avatarWidth = 50;
                        avatarHeight = 50;
                    }
                }
            }
        }
        // Applied before the stream lookup, so a null stream still leaves a sized but empty tile.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, height);
        holder.rlMain.setLayoutParams(rp);
        try {
            final EnxStream streamObject = mValues.get(position);
            if (streamObject == null)
                return;
            if (streamObject.getName() != null) {
                Log.i("itemH", height + "");
                Log.i("itemW", width + "");
                holder.userName.setText(streamObject.getName());
                Log.i("itemtH", holder.userName.getHeight() + "");
            }
            // The avatar side is a third of the tile's shorter side and replaces any value set
            // above: a 400 wide, 600 high tile gets 133.
            if (height > width) {
                avatarWidth = width / 3;
                avatarHeight = width / 3;
            } else {
                avatarWidth = height / 3;
                avatarHeight = height / 3;
            }
            final EnxPlayerView playerView = streamObject.mEnxPlayerView;
            // The stream id becomes the player view's id.
            playerView.setId(Integer.valueOf(streamObject.getId()));
            playerView.updateAvtarConfiguration(avatarWidth, avatarHeight);
            // A view can have only one parent, so the player view is detached from its current
            // container, of any layout type, before it is added here.
            final ViewGroup parent = (ViewGroup) playerView.getParent();
            if (parent == null) {
                playerView.setScalingType(EnxPlayerView.ScalingType.SCALE_ASPECT_FILL);
                holder.relativeLayout.addView(playerView);
            } else {
                parent.removeView(playerView);
                playerView.setScalingType(EnxPlayerView.ScalingType.SCALE_ASPECT_FILL);
                holder.relativeLayout.addView(playerView);
            }
            if (isScaleToFit) {
                holder.rlMain.setPadding(15, 15, 15, 15);
            } else {
                holder.rlMain.setPadding(1, 1, 1, 1);
            }
        } catch (Exception e) {

            // Any failure during binding is printed here, and the tile stays as far as it got.
            e.printStackTrace();
        }


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every index is a distinct view type. onCreateViewHolder ignores viewType, so all types
        // inflate the same layout.
        return position;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger the
     * refresh.
     */
    protected void setItems(List<EnxStream> items) {
        mValues = items;

    }

    public void setListItemHeight(int listItemHeight) {
        this.listItemHeight = listItemHeight;
    }

    public void setListItemWidth(int listItemWidth) {
        this.listItemWidth = listItemWidth;
    }

}
