package com.cydaro.smgtnlib.UI.Customer;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;

/**
 * A ListView with a pull-down header at position 0 and a load-more footer after the items.
 * Pulling the header past its height and letting go (or refresh()) calls onRefresh; pulling up at
 * the end or tapping the footer calls onLoadMore. The header is hidden by a negative top padding.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
	public interface IPullToRefreshListViewListener
	{
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATIO = 1.8f;

	protected View mHeaderView;
	private int mHeaderHeight;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	private IPullToRefreshListViewListener mListener;
	private OnScrollListener mClientScrollListener;
	private boolean mPullLoadEnable;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private float mLastY = -1;
	private int mFooterPull;

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.layout.pull_to_refresh_listview_header);
	}

	/**
	 * The header layout must hold the xlistview_header_* views, with xlistview_header_content at
	 * its top and of a fixed height.
	 */
	protected PullToRefreshListView(Context context, AttributeSet attrs, int headerLayout)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(headerLayout, null);
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = mHeaderView.findViewById(R.id.xlistview_header_time);
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.pull_to_refresh_listview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setPullToRefreshListViewListener(IPullToRefreshListViewListener listener)
	{
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable)
	{
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Shows the refreshing header and asks the listener for new data. */
	public void refresh()
	{
		setHeaderVisibleHeight(mHeaderHeight);
		startRefresh();
	}

	public void stopRefresh()
	{
		if (mPullRefreshing)
		{
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore()
	{
		if (mPullLoading)
		{
			mPullLoading = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(long millis)
	{
		mHeaderTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", millis));
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		mClientScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (mClientScrollListener != null)
			mClientScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (mClientScrollListener != null)
			mClientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = getHeaderVisibleHeight();
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing && (visible > 0 || deltaY > 0))
			{
				setHeaderVisibleHeight(visible + (int) (deltaY / PULL_RATIO));
				setSelection(0);
				break;
			}
			if (mPullLoadEnable && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0))
			{
				mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / PULL_RATIO));
				mFooterHint.setText(mFooterPull > mHeaderHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0)
			{
				if (getHeaderVisibleHeight() > mHeaderHeight)
				{
					setHeaderVisibleHeight(mHeaderHeight);
					startRefresh();
				}
				else
					setHeaderVisibleHeight(0);
			}
			if (mFooterPull > mHeaderHeight)
				startLoadMore();
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh()
	{
		mPullRefreshing = true;
		mArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null)
			mListener.onRefresh();
	}

	private void startLoadMore()
	{
		if (!mPullLoadEnable || mPullLoading)
			return;
		mPullLoading = true;
		setFooterState(true);
		if (mListener != null)
			mListener.onLoadMore();
	}

	private void setFooterState(boolean loading)
	{
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight()
	{
		return mHeaderHeight + mHeaderView.getPaddingTop();
	}

	/** Shows the top height pixels of the pull part; the hint follows the pulled height. */
	private void setHeaderVisibleHeight(int height)
	{
		height = Math.max(0, height);
		mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
		if (mPullRefreshing)
			return;
		mArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
	}
}
