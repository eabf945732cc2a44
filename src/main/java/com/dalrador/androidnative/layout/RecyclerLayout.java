package com.dalrador.androidnative.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.github.clans.fab.FloatingActionButton;

public class RecyclerLayout extends FrameLayout {
	private final int RECYCLER_CACHE_SIZE = 10;
	private final int LOAD_LIMIT = 10;
	private final int PAGINATION_BUFFER = 8;
	private float mRecyclerPaddingLeft;
	private float mRecyclerPaddingRight;
	private float mRecyclerPaddingTop;
	private float mRecyclerPaddingBottom;
	private boolean mPaginationEnded = false;
	private boolean mLoadingData = false;
	private boolean mShouldMonitorScrollEvents = true;
	private boolean mRecyclerUseDarkOverlayLoader = false;
	private int mPreviousVisibleItem = 0;
	private String mNoContentTitle;
	private String mNoContentMessage;
	private String mNoContentButtonText;
	private OverlayLoader mOverlayLoader;
	private PreCachingLayoutManager mRecyclerViewManager;
	private RecyclerLayoutListener mListener;
	private RecyclerView mRecyclerView;
	private NoContentView mNoContentView;
	private NoContentActionButtonListener mNoContentActionButtonListener;
	private SwipeRefreshLayout mSwipeRefreshLayout;


	/**
	 * Public constructor
	 * @param context current activities context
	 */
	public RecyclerLayout(@NonNull Context context) {
		// No attributes exist here, so the texts stay null and the paddings stay 0.0f.
		super(context);

		// Create views
		initView();
	}

	/**
	 * Public constructor
	 * @param context current activities context
	 * @param attrs attrs.xml defined attributes
	 */
	public RecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		// Assign all attrs
		initAttrs(attrs);
	}

	/**
	 * Public constructor
	 * @param context current activities context
	 * @param attrs attrs.xml defined attributes
	 * @param defStyleAttr style resource ID
	 */
	public RecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Assign all attrs
		initAttrs(attrs);
	}

	/**
	 * Public constructor
	 * @param context current activities context
	 * @param attrs attrs.xml defined attributes
	 * @param defStyleAttr style resource ID
	 * @param defStyleRes style resource ID
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public RecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// Assign all attrs
		initAttrs(attrs);
	}

	/**
	 * Read the defined attributes from the view and assign them locally
	 * @param attrs attrs.xml defined attributes
	 */
	private void initAttrs(@Nullable AttributeSet attrs) {
		// Inflate attrs
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RecyclerLayout);

		// Without a TypedArray the paddings stay at 0.0f rather than -1, so applyRecyclerViewAttrs
		// would set zero margins on every side.
		if (typedArray == null) {
			// Create views
			initView();

			return;
		}

		// Read the attrs, unset paddings stay at -1
		try {
			// The attribute is read as a float and truncated to int before it is scaled by
			// Dalrador.mDensity. A value of 8.7 at density 2 gives 16 px. Unset sides stay at -1,
			// which applyRecyclerViewAttrs treats as "leave as is".
			mRecyclerPaddingLeft = typedArray.hasValue(R.styleable.RecyclerLayout_recycler_padding_left)
					? Dalrador.mDensity * (int) typedArray.getFloat(R.styleable.RecyclerLayout_recycler_padding_left, -1) : -1;
			mRecyclerPaddingRight = typedArray.hasValue(R.styleable.RecyclerLayout_recycler_padding_right)
					? Dalrador.mDensity * (int) typedArray.getFloat(R.styleable.RecyclerLayout_recycler_padding_right, -1) : -1;
			mRecyclerPaddingTop = typedArray.hasValue(R.styleable.RecyclerLayout_recycler_padding_top)
					? Dalrador.mDensity * (int) typedArray.getFloat(R.styleable.RecyclerLayout_recycler_padding_top, -1) : -1;
			mRecyclerPaddingBottom = typedArray.hasValue(R.styleable.RecyclerLayout_recycler_padding_bottom)
					? Dalrador.mDensity * (int) typedArray.getFloat(R.styleable.RecyclerLayout_recycler_padding_bottom, -1) : -1;
			mNoContentTitle = typedArray.getString(R.styleable.RecyclerLayout_no_content_title);
			mNoContentMessage = typedArray.getString(R.styleable.RecyclerLayout_no_content_message);
			mNoContentButtonText = typedArray.getString(R.styleable.RecyclerLayout_no_content_button_text);
			mRecyclerUseDarkOverlayLoader = typedArray.getBoolean(R.styleable.RecyclerLayout_recycler_dark_overlay_loader, false);

		} finally {
			typedArray.recycle();
		}

		// Create views
		initView();
	}

	/**
	 * Create all used views based on the here inflated layout and assign attrs or listeners where needed
	 */
	private void initView() {
		// Inflate the views
		inflate(getContext(), R.layout.recycler_layout, this);

		// Create views
		mOverlayLoader = (OverlayLoader) findViewById(R.id.recycler_layout_overlay_loader);

		// Check overlay loader
		if (mRecyclerUseDarkOverlayLoader) {
			mOverlayLoader.setBackgroundColor(getResources().getColor(R.color.black));
		}

		// Recycler
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_layout_recycler_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_layout_recycler_view_pull_refresh);
		mNoContentView = (NoContentView) findViewById(R.id.recycler_layout_no_content_view);

		// Bind event listeners
		mNoContentView.setData(mNoContentTitle, mNoContentMessage, mNoContentButtonText);
		// Routes through a field so a listener set later with setNoContentActionButtonListener is
		// still used. A click with no listener set is ignored.
		mNoContentView.setListener(new NoContentActionButtonListener() {
			@Override
			public void onButtonClicked() {
				if (mNoContentActionButtonListener != null) {
					mNoContentActionButtonListener.onButtonClicked();
				}
			}
		});

		// Apply the rest of the recycler attributes
		applyRecyclerViewAttrs();

		// Other
		mRecyclerViewManager = new PreCachingLayoutManager(getContext());
		mRecyclerViewManager.setOrientation(LinearLayoutManager.VERTICAL);

		// Check the size of the screen (Used to pre-cache on large Y movements)
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		// Set up the pre-caching in the LayoutManager
		if (window != null) {
			window.getDefaultDisplay().getMetrics(displayMetrics);
			// The layout manager lays out two screen heights beyond the viewport so that fast
			// flings find rows already built. When the window service is unavailable, the manager
			// keeps its default.
			mRecyclerViewManager.setExtraLayoutSpace(displayMetrics.heightPixels * 2);
		}

		// Bind LayoutManager
		mRecyclerView.setLayoutManager(mRecyclerViewManager);

		// Recycler view settings
		mRecyclerView.setHasFixedSize(true);
		// Keeps up to 10 off-screen views without rebinding them.
		mRecyclerView.setItemViewCacheSize(RECYCLER_CACHE_SIZE);

		// Register all event listeners
		registerEventListeners();

		// Finish init
		finishViewInit();
	}

	/**
	 * Register the scroll and refresh listeners on the used view elements
	 */
	private void registerEventListeners() {
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Check for detachment
				if (!mShouldMonitorScrollEvents) {
					// Once monitoring is switched off the listener removes itself for good.
					// Setting the flag back to true later does not re-attach it.
					mRecyclerView.removeOnScrollListener(this);

					return;
				}

				// Only monitor for pagination events if a listener is present
				if (mListener != null) {
					int visibleItemCount = mRecyclerViewManager.getChildCount();
					int totalItemCount = mRecyclerViewManager.getItemCount();
					int firstVisibleItem = mRecyclerViewManager.findFirstVisibleItemPosition();

					// Check if there is data to be loaded
					if (!mLoadingData && !mPaginationEnded) { // Not loading data or finished pagination?
						// Loads the next page once the last visible position comes within
						// PAGINATION_BUFFER items of the end. With 10 items and 3 visible from
						// position 0, 3 + 0 >= 10 - 8 holds. A list shorter than LOAD_LIMIT never
						// paginates.
						if (visibleItemCount + firstVisibleItem >= totalItemCount - PAGINATION_BUFFER
								&& firstVisibleItem >= 0 // Check that we are not being overscrolled
								&& totalItemCount >= LOAD_LIMIT) { // Check that at least one full page is loaded
							// We need to allow for last minute pagination cancellation
							mLoadingData = true;

							mListener.onNextPage();
						}
					}
				}
			}
		});

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mListener != null) {
					mListener.refresh();
				}
			}
		});
	}

	/**
	 * After all sub-views are in place, apply some other init
	 */
	private void finishViewInit() {
		// Set as default refresh color
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryLight);
	}

	/**
	 * Read the attrs and apply the missing values to the recycler view
	 */
	private void applyRecyclerViewAttrs() {
		try {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Only sides that were given a value override the default margin. The exact -1
			// sentinel marks an unset side.
			if (mRecyclerPaddingLeft != -1) {
				params.leftMargin = (int) mRecyclerPaddingLeft;
			}

			if (mRecyclerPaddingRight != -1) {
				params.rightMargin = (int) mRecyclerPaddingRight;
			}

			if (mRecyclerPaddingTop != -1) {
				params.topMargin = (int) mRecyclerPaddingTop;
			}

			if (mRecyclerPaddingBottom != -1) {
				params.bottomMargin = (int) mRecyclerPaddingBottom;
			}

			// The recycler's params are always replaced, so any margins or size set in the layout
			// XML for it are discarded.
			mRecyclerView.setLayoutParams(params);
		} catch (ClassCastException exc) {
			exc.printStackTrace();
		}
	}

	public void showLoader() {
		mOverlayLoader.show();
	}

	public void hideLoader() {
		mOverlayLoader.hide();
	}

	public boolean isLoadingData() {
		return mLoadingData;
	}

	/**
	 * Clearing the flag also stops the pull-to-refresh spinner, so the caller must call this with
	 * false after both pages and refreshes finish loading.
	 */
	public void setLoadingData(boolean loadingData) {
		this.mLoadingData = loadingData;

		if (!loadingData) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	public void setPaginationEnded(boolean paginationEnded) {
		this.mPaginationEnded = paginationEnded;
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	public LinearLayoutManager getRecyclerViewManager() {
		return mRecyclerViewManager;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
	}

	public void setListener(RecyclerLayoutListener listener) {
		this.mListener = listener;
	}

	/**
	 * Turns the pagination scroll monitoring on and off
	 * @param monitor given true the class will monitor scrolling pos events and tries to paginate,
	 *                otherwise the event handler will be removed
	 */
	public void setShouldMonitorScrollEvents(boolean monitor) {
		this.mShouldMonitorScrollEvents = monitor;
	}

	// No data view

	/**
	 * Show the view that indicates that there is no content to display
	 */
	public void showNoContentView() {
		mNoContentView.setVisibility(VISIBLE);
	}

	/**
	 * Hide the view that indicates that there is no content to display
	 */
	public void hideNoContentView() {
		mNoContentView.setVisibility(GONE);
	}

	@Nullable
	public NoContentView getNoContentView() {
		return mNoContentView;
	}

	public void hideNoContentViewActionButton() {
		mNoContentView.hideActionButton();
	}

	public void showNoContentViewActionButton() {
		mNoContentView.showActionButton();
	}

	public void setNoContentActionButtonListener(NoContentActionButtonListener listener) {
		mNoContentActionButtonListener = listener;
	}

	// FAB

	/**
	 * Hides and shows the FAB on scroll, only linear layout manager is supported
	 * @param fab FAB that should be hidden
	 */
	public void coordinateScrollingWithFab(final FloatingActionButton fab) {
		// This has effect only after initView has bound the LinearLayoutManager subclass. Each
		// call adds another listener, and they all share mPreviousVisibleItem.
		if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					final int currentFirstVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
							.findFirstVisibleItemPosition();

					if (currentFirstVisible > mPreviousVisibleItem) {
						// Hide
						fab.hide(true);
					} else if (currentFirstVisible < mPreviousVisibleItem) {
						// Show
						fab.show(true);
					}

					// A position of -1 (no visible item) is not stored, so the next real position
					// compares against the last valid one. Equal positions leave the FAB
					// unchanged.
					if (currentFirstVisible >= 0) {
						mPreviousVisibleItem = currentFirstVisible;
					}
				}
			});
		}
	}
}
