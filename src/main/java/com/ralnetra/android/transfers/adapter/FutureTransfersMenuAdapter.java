/*
 * Backs a list of scheduled transfers in which one row at a time can slide open to show edit and
 * cancel buttons, or a no-action label when the transfer is in process. setOpenPosition records
 * which row closes and which opens, then asks for a rebind. getView compares each row's position
 * with openPosition and closePosition and starts the matching animation: property animators on
 * Honeycomb and later, and view animations finished by a Handler callback on older releases. Both
 * paths share the two canAnimate flags, which block new requests mid-animation, nextPosition,
 * which holds the last blocked request, and isOpenPosition, which records finished state so a
 * rebound row snaps to it with zero duration.
 */
package com.ralnetra.android.transfers.adapter;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransactionStatus;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.rest.Transfer;
import com.ralnetra.android.transfers.rest.TransferFrequency;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The adapter itself is the click listener for every row's edit and cancel buttons, so onClick
 * tells the buttons apart by view id.
 */
public class FutureTransfersMenuAdapter extends BaseAdapter implements View.OnClickListener {

	/*
	 * This class has two sets of animations: one that supports GingerBread (2.3)
	 * and one for Ice Cream Sandwich (4.0) and above.
	 */

	private static class WidthAnimation extends Animation {

		/**
		 * The view's layout params must be RelativeLayout.LayoutParams, or the cast in
		 * applyTransformation fails.
		 */
		private final View view;
		/**
		 * Distance in pixels the right margin travels; callers pass button layout width minus
		 * amount text width.
		 */
		private final int maxMargin;
		private final boolean isOpening;

		public WidthAnimation( final View view, final int maxMargin,
				               final boolean isOpening ) {
			this.view = view;
			this.maxMargin = maxMargin;
			this.isOpening = isOpening;
		}

		@Override
		protected void applyTransformation( final float interpolatedTime,
				                            final Transformation t ) {

			super.applyTransformation( interpolatedTime, t );
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.view.getLayoutParams( );
			// With maxMargin 100 at interpolatedTime 0.25, opening gives round(25) - 100 = -75 and
			// closing gives -25; opening runs from -100 to 0, closing from 0 to -100.
			final int rightMargin = this.isOpening
			                          ? (Math.round( this.maxMargin * interpolatedTime ) - this.maxMargin)
			                          : -Math.round( this.maxMargin * interpolatedTime );
			// Reassigning the params each frame is what makes the parent lay the view out again
			// with the new margin.
			params.rightMargin = rightMargin;
			this.view.setLayoutParams( params );
		}
	}

	/*
	 * This interface defines the functions that a parent class needs to
	 * implement in order to get notifications when a button option is
	 * selected from the menu.
	 */
	public static interface OnMenuOptionClickListener {
		/**
		 * Called only from onClick, and only while a row is open and a listener has been set.
		 */
		void onCancelClick(Transfer tr);
		void onEditClick(Transfer tr);
	}

	//Animation property names
	private static final String PROPERTY_BG_COLOR = "bgColor";
	/**
	 * These names are the keys shared by getAnimationProperties and the update listener in
	 * startICSAnimation, so the two must match.
	 */
	private static final String PROPERTY_DATE_COLOR = "dateColor";
	private static final String PROPERTY_TEXT_COLOR = "textColor";
	private static final String PROPERTY_TEXT_ALPHA = "textAlpha";
	private static final String PROPERTY_BUTTON_X = "buttonX";
	/**
	 * Milliseconds for every open or close animation; zero is passed instead when a row must snap
	 * to its state.
	 */
	private static final int ANIM_DURATION = 200;
	/**
	 * -2 rather than -1 because -1 is itself a valid request meaning close every row.
	 */
	private static final int NO_NEXT_POSITION = -2;

	//Holds all of the UI components
	private static class ViewHolder {
		/**
		 * Filled once when a row is inflated and stored as the row's tag, so recycled rows skip
		 * the findViewById calls.
		 */
		public ViewGroup view;
		public ViewGroup detailsLayout;
		public ViewGroup dateLayout;
		public ViewGroup buttonLayout;
		public TextView monthText;
		public TextView dayText;
		public TextView transferStatusText;
		public TextView toAccountText;
		public TextView fromAccountText;
		public TextView amountText;
		public Button cancelButton;
		public Button editButton;
		public TextView transferTypeText;
		public TextView frequencyText;
		public TextView noActionText;
	}

	/****************/
	/** Properties **/
	/****************/
	private final Context context;
	/**
	 * Starts empty so getCount is zero before setTransfers is called.
	 */
	private ArrayList<Transfer> transfers = new ArrayList<Transfer>( 0 );
	/**
	 * Per row, true once an open animation has finished; null until setTransfers, and getView
	 * reads it only at openPosition or closePosition.
	 */
	private boolean[] isOpenPosition;
	private OnMenuOptionClickListener onMenuOptionClickListener;
	/**
	 * Each flag is false while an open or close animation runs; setOpenPosition queues requests
	 * until both are true again.
	 */
	private boolean canAnimateOpen = true;
	private boolean canAnimateClose = true;
	/**
	 * Row currently open, or -1 when none is.
	 */
	private int openPosition = -1;
	/**
	 * Row that was open before the last setOpenPosition and is animating closed, or -1.
	 */
	private int closePosition = -1;
	/**
	 * Latest request made while an animation was running; only the last one is kept.
	 */
	private int nextPosition = NO_NEXT_POSITION;
	/**
	 * Honeycomb is the level that added ValueAnimator, which startICSAnimation needs.
	 */
	private final boolean isRuntimePostGB;

	public FutureTransfersMenuAdapter( final Context context ) {
		this.context = context;
		isRuntimePostGB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**************************************/
	/** BaseAdapter overridden functions **/
	/**************************************/
	@Override
	public int getCount( ) {
		return transfers.size( );
	}

	@Override
	public Transfer getItem( final int position ) {
		// Throws if position is outside the current list.
		return transfers.get( position );
	}

	@Override
	public long getItemId( final int position ) {
		// The position doubles as the id, so ids refer to different transfers after setTransfers
		// replaces the list.
		return position;
	}

	@Override
	public View getView( final int position, View convertView, final ViewGroup parent ) {

		//ViewHolder stores all of the views used in the transfer line item so
		//reusing the view is faster
		ViewHolder holder;
		if( convertView == null ) {
			// Passing the parent with attachToRoot false lets the inflated row get layout params
			// suited to the list without being added to it here.
			convertView = LayoutInflater.from( this.context ).inflate( R.layout.future_transfers_line_item, parent, false );
			holder = new ViewHolder( );
			holder.view = (ViewGroup) convertView.findViewById( R.id.transfer_layout );
			holder.detailsLayout = (ViewGroup) convertView.findViewById( R.id.details_layout );
			holder.buttonLayout = (ViewGroup) convertView.findViewById( R.id.button_layout );
			holder.dateLayout = (ViewGroup) convertView.findViewById( R.id.date_container );
			holder.monthText = (TextView) convertView.findViewById( R.id.month_text );
			holder.dayText = (TextView) convertView.findViewById( R.id.day_text );
			holder.transferStatusText = (TextView) convertView.findViewById( R.id.transferStatusTextView );
			holder.fromAccountText = (TextView) convertView.findViewById( R.id.fromAccountTextView );
			holder.toAccountText = (TextView) convertView.findViewById( R.id.toAccountTextView );
			holder.amountText = (TextView) convertView.findViewById( R.id.amountTextView );
			holder.transferTypeText = (TextView) convertView.findViewById( R.id.transferType );
			holder.frequencyText = (TextView) convertView.findViewById( R.id.frequencyTextView );
			holder.noActionText = (TextView) convertView.findViewById( R.id.noActionTextView );
			holder.editButton = (Button) convertView.findViewById( R.id.editButton );
			holder.cancelButton = (Button) convertView.findViewById( R.id.cancelButton );
			convertView.setTag( holder );
		}
		else {
			holder = (ViewHolder) convertView.getTag( );
		}

		//Get the transfer we want to load
		final Transfer transfer = getItem( position );

		//Setup Views
		//Show the processing status for in-process transfers and the date for pending ones.
		//Set all other text fields
		boolean isTransferInProcess = false;
		// Each branch sets the visibility of all three status views, so a recycled row never keeps
		// the previous transfer's layout.
		switch( transfer.transStatus ) {
			case InProcess:
				holder.noActionText.setVisibility( View.VISIBLE );
				holder.dateLayout.setVisibility( View.GONE );
				holder.transferStatusText.setVisibility( View.VISIBLE );
				holder.transferStatusText.setText( this.context.getString( R.string.future_transfers_processing_text ) );
				isTransferInProcess = true;
				break;
			case Pending:
				holder.noActionText.setVisibility( View.INVISIBLE );
				holder.transferStatusText.setVisibility( View.GONE );
				holder.dateLayout.setVisibility( View.VISIBLE );
				holder.monthText.setText( AndroidUtils.getFormattedMonth( this.context, transfer.transDate ) );
				holder.dayText.setText( AndroidUtils.getFormattedDay( this.context, transfer.transDate ) );
				break;
			default:
				holder.noActionText.setVisibility( View.INVISIBLE );
				holder.transferStatusText.setVisibility( View.GONE );
				holder.dateLayout.setVisibility( View.GONE );
				break;
		}
		// Account name and number are joined with a spaced dash.
		holder.toAccountText.setText( transfer.getToAccountName( ) + " - " + transfer.toAccountNumber );
		holder.fromAccountText.setText( String.format( this.context.getString( R.string.future_transfers_from_text ),
													   transfer.getFromAccountName( ) + " - " + transfer.fromAccountNumber ) );
		switch( transfer.transAmtType ) {
			case M:
				holder.amountText.setText( this.context.getString( R.string.transaction_type_m ) );
				break;

			case S:
				holder.amountText.setText( this.context.getString( R.string.transaction_type_s ) );
				break;

			default:
				// For example, 1234.5 becomes "$1,234.50".
				final String amount = new StringBuilder( new DecimalFormat( "$#,##0.00" ).format( transfer.transAmt ) ).toString( );
				holder.amountText.setText( amount );
				break;
		}
		// With no transfer type the not-available text is shown.
		if( transfer.transType != null ) {
			// The transfer type supplies its own string resource id.
			holder.transferTypeText.setText( this.context.getString( transfer.transType.getResourceId( ) ) );
		}
		else {
			holder.transferTypeText.setText( this.context.getString( R.string.not_available_text ) );
		}
		if( transfer.transFreq != null ) {
			if( transfer.transFreq != TransferFrequency.EveryXDays ) {
				holder.frequencyText.setText( this.context.getString( transfer.transFreq.getResourceId( ) ) );
			}
			else {
				// This frequency's string takes the day count as a format argument, so it goes
				// through String.format.
				holder.frequencyText.setText( String.format( this.context.getString( transfer.transFreq.getResourceId( ) ), transfer.everyXDays ) );
			}
		}
		else {
			holder.frequencyText.setText( this.context.getString( R.string.not_available_text ) );
		}

		//Set onClickListeners for buttons
		if( transfer.transStatus != TransactionStatus.InProcess ) {
			// Cancel starts enabled here and only the product group branch below turns it off;
			// rows in process leave both buttons as they are.
			holder.cancelButton.setEnabled( true );
			//Transfers with these frequencies cannot be edited.
			if( (transfer.transFreq == TransferFrequency.EveryXDays) ||
				(transfer.transFreq == TransferFrequency.FourWeeks) ||
				(transfer.transFreq == TransferFrequency.BiMonthly) ||
				(transfer.transFreq == TransferFrequency.Quarterly) ||
				(transfer.transFreq == TransferFrequency.SemiMonthly) ||
				(transfer.transFreq == TransferFrequency.Annually) ||
				(transfer.transFreq == TransferFrequency.SemiAnnually) ) {
				holder.editButton.setEnabled( false );
				holder.editButton.setOnClickListener( null );
			}
			//Transfers to IR accounts can be neither edited nor cancelled.
			else if( (transfer.toProductGroup == ProductGroup.IR) ) {
				holder.editButton.setEnabled( false );
				holder.editButton.setOnClickListener( null );
				holder.cancelButton.setEnabled( false );
				holder.cancelButton.setOnClickListener( null );
			}
			//Recurring ACH Transfers to Mortgage or Home Equity accounts are not editable
			else if( (transfer.transType == TransactionType.ACHTransfer) && ((transfer.toProductGroup == ProductGroup.MT) || (transfer.toProductGroup == ProductGroup.HE)) &&
					 transfer.transRecurring ) {
				holder.editButton.setEnabled( false );
				holder.editButton.setOnClickListener( null );
			}
			else {
				// Reached only for frequencies outside the list above that are neither to the IR
				// group nor recurring ACH transfers to MT or HE.
				holder.editButton.setEnabled( true );
				holder.editButton.setOnClickListener( this );
			}
			holder.cancelButton.setOnClickListener( this );
		}

		//Start animation based off the position.  Must also support GB.
		if( position == this.openPosition ) {
			// A row already marked open, as after scrolling back or setTransfers with an open
			// position, is redrawn open at once; otherwise it slides in over 200 ms.
			final int duration = this.isOpenPosition[ this.openPosition ] ? 0 : ANIM_DURATION;
			if( this.isRuntimePostGB ) {
				startICSAnimation( holder, position, duration );
			}
			else {
				startGBAnimation( holder, position, duration );
			}

			//After a 300 ms delay, make the list focusable again
			new Handler( ).postDelayed( new Runnable( ) {

				@Override
				public void run( ) {
					// The 300 ms delay is longer than the 200 ms animation, so focus returns after
					// the slide ends.
					parent.setFocusable( true );
					parent.setFocusableInTouchMode( true );
				}
			}, 300 );
		}
		else if( position == this.closePosition ) {
			if( this.isRuntimePostGB ) {
				// A row that never finished opening closes with zero duration, which still runs
				// the end handling and resets the view.
				final int duration = this.isOpenPosition[ this.closePosition ] ? ANIM_DURATION : 0;
				startICSAnimation( holder, position, duration );
			}
			else {
				// On older releases a row not yet open is reset directly instead of animated.
				if( this.isOpenPosition[ this.closePosition ] ) {
					startGBAnimation( holder, position, ANIM_DURATION );
				}
				else {
					setupClosedView( holder, isTransferInProcess );
				}
			}
		}
		else {
			// Rows neither opening nor closing are reset, which also clears animation leftovers
			// from a recycled view.
			setupClosedView( holder, isTransferInProcess );
		}
		return convertView;
	}

	/********************************/
	/** OnClickListener **/
	/********************************/
	@Override
	public void onClick( final View v ) {
		// Clicks are ignored with no listener or no open row, and the transfer passed is the one
		// at openPosition, not the row the view came from.
		if( (this.onMenuOptionClickListener != null) && (this.openPosition >= 0) ) {
			//Send method depending on the ID
			switch( v.getId( ) ) {
				case R.id.cancelButton:
					this.onMenuOptionClickListener.onCancelClick( this.transfers.get( this.openPosition ) );
					break;
				case R.id.editButton:
					this.onMenuOptionClickListener.onEditClick( this.transfers.get( this.openPosition ) );
					break;
				default:
					break;
			}
		}
	}

	/********************************/
	/** Public helper functions **/
	/********************************/
	public void setTransfers( final Transfer[] transfers ) {
		// -1 means no row starts open.
		setTransfers( transfers, -1 );
	}

	/**
	 * Replaces the transfers and marks the given position as already open.
	 *
	 * @param openPosition
	 */
	public void setTransfers( final Transfer[] transfers, final int openPosition ) {
		// Copying into a new ArrayList detaches the adapter's list from the caller's array.
		this.transfers = new ArrayList<Transfer>( Arrays.asList( transfers ) );
		// A new array, so animations still running for the old list see the swap by identity in
		// startICSAnimation and leave the new array alone.
		this.isOpenPosition = new boolean[ transfers.length ];
		Arrays.fill( this.isOpenPosition, false );
		if( openPosition > -1 ) {
			// openPosition must be below transfers.length or this store throws.
			this.isOpenPosition[ openPosition ] = true;
		}
		this.openPosition = openPosition;
		// Any pending close or queued request refers to the old list, so both are dropped.
		this.closePosition = -1;
		this.nextPosition = NO_NEXT_POSITION;
		notifyDataSetChanged( );
	}

	/**
	 * Used to set or close the option position.
	 *
	 * @param position
	 *            The position open in the list, or -1 if closing all views
	 */
	public void setOpenPosition( final int position ) {
		//Close the open row; selecting the open row again only closes it.
		//While an animation is running, the request is queued.
		if( this.canAnimateOpen && this.canAnimateClose ) {
			// With row 3 open, selecting 5 closes 3 and opens 5; selecting 3 again closes 3 and
			// sets openPosition to -1.
			this.closePosition = this.openPosition;
			this.openPosition = position == this.openPosition ? -1 : position;
			notifyDataSetChanged( );
		}
		else {
			// A later request made during the same animation overwrites this one.
			this.nextPosition = position;
		}
	}

	public int getOpenPosition( ) {
		return this.openPosition;
	}

	private void checkForNextPosition( ) {
		// Runs at the end of every animation and replays the queued request only once neither
		// direction is animating.
		if( (this.nextPosition != NO_NEXT_POSITION) && (this.canAnimateOpen && this.canAnimateClose) ) {
			// Both flags are true here, so setOpenPosition applies the request immediately instead
			// of queuing it again.
			setOpenPosition( this.nextPosition );
			this.nextPosition = NO_NEXT_POSITION;
		}
	}

	public void setOnMenuOptionClickListener( final OnMenuOptionClickListener onMenuOptionClickListener ) {
		this.onMenuOptionClickListener = onMenuOptionClickListener;
	}

	/*******************/
	/** Animating **/
	/*******************/
	/**
	 * Runs an animation on a WidthAnimation to expand or retract the details
	 * layout. This uses the "true" GB way of doing animation.
	 *
	 * @param holder
	 * @param position
	 * @param duration
	 */
	private void startGBAnimation( final ViewHolder holder, final int position, final int duration ) {

		// Whether this row is opening or closing comes only from comparing it with openPosition.
		final boolean open = position == this.openPosition;
		final boolean isTransferInProcess = getItem( position ).transStatus == TransactionStatus.InProcess;
		//Get the max width of the options you can left-swipe
		final int maxMargin = holder.buttonLayout.getWidth( ) - holder.amountText.getWidth( );

		//Setup the animations
		TranslateAnimation buttonAnimation = null;
		AlphaAnimation alphaAnimation = null;
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.detailsLayout.getLayoutParams( );
		if( open ) {
			// Set before any animation starts so a request arriving mid-animation is queued.
			this.canAnimateOpen = false;
			//Swipe to the left
			if( isTransferInProcess ) {
				params.addRule( RelativeLayout.LEFT_OF, holder.noActionText.getId( ) );
				alphaAnimation = new AlphaAnimation( 0f, 1f );
				setTransitionDrawableBG( holder.view, R.drawable.bg_future_transfers_yellow );
			}
			else {
				params.addRule( RelativeLayout.LEFT_OF, holder.buttonLayout.getId( ) );
				// Slides the buttons in from a full layout width to the right of their resting
				// place.
				buttonAnimation = new TranslateAnimation( holder.buttonLayout.getWidth( ), 0, 0, 0 );
				setTransitionDrawableBG( holder.view, R.drawable.bg_future_transfers );
			}
			holder.dayText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_light_grey ) );
			holder.transferStatusText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_light_grey ) );
			holder.toAccountText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_light_grey ) );
			// Starting at -maxMargin matches WidthAnimation's value at time zero, so the first
			// frame does not jump.
			params.rightMargin = -maxMargin;
		}
		else {
			this.canAnimateClose = false;
			//Swipe to the right
			if( isTransferInProcess ) {
				params.addRule( RelativeLayout.LEFT_OF, holder.noActionText.getId( ) );
				alphaAnimation = new AlphaAnimation( 1f, 0f );
				setTransitionDrawableBG( holder.view, R.drawable.bg_future_transfers_yellow_reverse );
			}
			else {
				params.addRule( RelativeLayout.LEFT_OF, holder.buttonLayout.getId( ) );
				// The reverse of the opening slide, moving the buttons out by their own width.
				buttonAnimation = new TranslateAnimation( 0, holder.buttonLayout.getWidth( ), 0, 0 );
				setTransitionDrawableBG( holder.view, R.drawable.bg_future_transfers_reverse );
			}
			holder.dayText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_orange ) );
			holder.transferStatusText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_dark_grey ) );
			holder.toAccountText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_dark_grey ) );
			// Zero matches WidthAnimation's closing value at time zero.
			params.rightMargin = 0;
		}
		holder.detailsLayout.setLayoutParams( params );
		// The amount text is hidden during both opening and closing; setupClosedView shows it
		// again.
		holder.amountText.setVisibility( View.INVISIBLE );

		// The cast relies on setTransitionDrawableBG having just installed a TransitionDrawable;
		// closing loads the reverse drawable and runs the same forward transition.
		final TransitionDrawable bg = (TransitionDrawable) holder.view.getBackground( );
		bg.startTransition( duration );
		final WidthAnimation widthAnimation = new WidthAnimation( holder.detailsLayout, maxMargin, open );
		widthAnimation.setDuration( duration );
		// In-process rows only fade the no-action label, while other rows slide the buttons and
		// animate the details margin.
		if( isTransferInProcess ) {
			alphaAnimation.setDuration( duration );
			holder.buttonLayout.setVisibility( View.INVISIBLE );
			holder.noActionText.startAnimation( alphaAnimation );
		}
		else {
			buttonAnimation.setDuration( duration );
			holder.buttonLayout.setVisibility( View.VISIBLE );
			holder.buttonLayout.startAnimation( buttonAnimation );
			holder.detailsLayout.startAnimation( widthAnimation );
		}
		final boolean openFlag = open;
		final boolean inProcessFlag = isTransferInProcess;
		// View animations are not given a listener here, so the end state is applied by a Handler
		// callback posted for the same duration.
		new Handler( ).postDelayed( new Runnable( ) {

			@Override
			public void run( ) {
				// Recorded only when the animation is done, so getView redraws a finished row with
				// zero duration.
				FutureTransfersMenuAdapter.this.isOpenPosition[ position ] = openFlag;
				if( openFlag ) {
					FutureTransfersMenuAdapter.this.canAnimateOpen = true;
					// The row that closed to make room is marked not open once the new one has
					// finished opening.
					if( FutureTransfersMenuAdapter.this.closePosition > -1 ) {
						FutureTransfersMenuAdapter.this.isOpenPosition[ FutureTransfersMenuAdapter.this.closePosition ] = false;
					}
				}
				else {
					//Reset the view back to it's normal layout
					setupClosedView( holder, inProcessFlag );
					// Cleared only after the row is reset, so a queued request never sees a
					// half-closed row.
					FutureTransfersMenuAdapter.this.canAnimateClose = true;
				}
				// Replays any request that arrived while this animation ran.
				checkForNextPosition( );
			}
		}, duration );
	}

	/**
	 * Runs a property animation on the view to show/hide the options menu. This
	 * uses animations supported by ICS and above.
	 *
	 * @param holder
	 * @param position
	 * @param duration
	 */
	@SuppressLint("NewApi") 
	private void startICSAnimation( final ViewHolder holder, final int position, final int duration ) {

		//Setup the animation
		final Transfer transfer = getItem( position );
		// Decides whether the update listener drives the label alpha or the button slide and
		// details margin.
		final boolean isTransferInProcess = transfer.transStatus == TransactionStatus.InProcess;
		final boolean open = position == this.openPosition;
		// For example, a 200 px button layout and an 80 px amount text give a maxMargin of 120.
		final int maxMargin = holder.buttonLayout.getWidth( ) - holder.amountText.getWidth( );
		// All five property values run on one animator, so colors, slide and fade stay in step.
		final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder( getAnimationProperties( holder, open ) );
		animator.setDuration( duration );
		animator.setInterpolator( new DecelerateInterpolator( ) );
		animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener( ) {

			@Override
			public void onAnimationUpdate( final ValueAnimator animation ) {

				//Update colors
				Integer color = (Integer) animation.getAnimatedValue( PROPERTY_BG_COLOR );
				// This replaces the TransitionDrawable with a plain color; setupClosedView
				// installs the drawable again when the row closes.
				holder.view.setBackgroundColor( color );
				color = (Integer) animation.getAnimatedValue( PROPERTY_DATE_COLOR );
				holder.dayText.setTextColor( color );
				color = (Integer) animation.getAnimatedValue( PROPERTY_TEXT_COLOR );
				holder.transferStatusText.setTextColor( color );
				holder.toAccountText.setTextColor( color );
				if( isTransferInProcess ) {
					final Float textAlpha = (Float) animation.getAnimatedValue( PROPERTY_TEXT_ALPHA );
					holder.noActionText.setAlpha( textAlpha );
				}
				else {
					final Float buttonTranslation = (Float) animation.getAnimatedValue( PROPERTY_BUTTON_X );
					holder.buttonLayout.setTranslationX( buttonTranslation );
					final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.detailsLayout.getLayoutParams( );
					final int translateMargin = Math.round( buttonTranslation );
					// With maxMargin 120 and the buttons sliding from 200 to 0, translations of
					// 200 and 150 both clamp to -120, 60 gives -60, and 0 gives 0.
					params.rightMargin = translateMargin <= maxMargin
					                       ? -translateMargin
					                       : -maxMargin;
					holder.detailsLayout.setLayoutParams( params );
				}
			}
		} );
		final boolean shouldBeOpen = open;
		// The array in use when the animation starts, compared by identity when it ends.
		final boolean[] openStates = this.isOpenPosition;
		animator.addListener( new Animator.AnimatorListener( ) {

			@Override
			public void onAnimationStart( final Animator animation ) {
				// Transient state keeps the list from recycling this row's views while the
				// animation runs.
				ViewCompat.setHasTransientState( holder.view, true );
				if( shouldBeOpen ) {
					// Cleared at animation start, so setOpenPosition queues requests until the end
					// handler sets it back.
					canAnimateOpen = false;
				}
				else {
					canAnimateClose = false;
				}
				//Place the details layout to the left of the button layout or the no-action text.
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.detailsLayout.getLayoutParams( );
				if( isTransferInProcess ) {
					params.addRule( RelativeLayout.LEFT_OF, holder.noActionText.getId( ) );
					holder.noActionText.setVisibility( View.VISIBLE );
				}
				else {
					// The details layout is anchored to the buttons during the slide, and the
					// negative right margin set by the update listener overlaps them until the
					// buttons arrive.
					params.addRule( RelativeLayout.LEFT_OF, holder.buttonLayout.getId( ) );
					holder.buttonLayout.setVisibility( View.VISIBLE );
				}
				holder.detailsLayout.setLayoutParams( params );
				holder.amountText.setVisibility( View.INVISIBLE );
			}

			@Override
			public void onAnimationRepeat( final Animator animation ) {
				//Do nothing
			}

			@Override
			public void onAnimationEnd( final Animator animation ) {
				// End and cancel share one handler, so a cancelled animation still restores the
				// flags and layout.
				onAnimationEnd( );
			}

			@Override
			public void onAnimationCancel( final Animator animation ) {
				onAnimationEnd( );
			}

			private void onAnimationEnd( ) {
				//Get the detailsLayout's params and set the LEFT_OF property
				if( shouldBeOpen ) {
					final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.detailsLayout.getLayoutParams( );
					// A fully open row keeps its details beside the buttons with no negative
					// margin.
					params.rightMargin = 0;
					if( isTransferInProcess ) {
						params.addRule( RelativeLayout.LEFT_OF, holder.noActionText.getId( ) );
					}
					else {
						params.addRule( RelativeLayout.LEFT_OF, holder.buttonLayout.getId( ) );
					}
					holder.detailsLayout.setLayoutParams( params );
					canAnimateOpen = true;
					// The row that closed to make room is marked not open now that this one has
					// finished opening.
					if( FutureTransfersMenuAdapter.this.closePosition > -1 ) {
						FutureTransfersMenuAdapter.this.isOpenPosition[ FutureTransfersMenuAdapter.this.closePosition ] = false;
					}
				}
				else {
					//Reset the view back to it's normal layout, without any animation.
					setupClosedView( holder, isTransferInProcess );
					// Cleared only after the reset, so any queued request starts from a closed
					// row.
					canAnimateClose = true;
				}
				// Lets the list recycle this row again.
				ViewCompat.setHasTransientState( holder.view, false );
				// If setTransfers replaced the array during the animation, the old position may
				// not exist or may mean another transfer, so nothing is written.
				if( FutureTransfersMenuAdapter.this.isOpenPosition == openStates ) {
					FutureTransfersMenuAdapter.this.isOpenPosition[ position ] = shouldBeOpen;
				}
				// Replays any request that arrived while this animation ran.
				checkForNextPosition( );
			}
		} );
		animator.start( );
	}

	@SuppressLint("NewApi") 
	private PropertyValuesHolder[] getAnimationProperties( final ViewHolder holder, final boolean open ) {

		//Setup start and end values
		Integer bgColorFrom;
		Integer bgColorTo;
		Integer dateColorFrom;
		Integer dateColorTo;
		Integer textColorFrom;
		Integer textColorTo;
		Float buttonXFrom;
		Float buttonXTo;
		Float textAlphaFrom;
		Float textAlphaTo;
		if( open ) {
			// Opening fades the background from white to the menu color and greys the date and
			// text; closing swaps every pair.
			bgColorFrom = this.context.getResources( ).getColor( R.color.white );
			bgColorTo = this.context.getResources( ).getColor( R.color.future_transfers_bg );
			dateColorFrom = this.context.getResources( ).getColor( R.color.nfcu_orange );
			dateColorTo = this.context.getResources( ).getColor( R.color.nfcu_light_grey );
			textColorFrom = this.context.getResources( ).getColor( R.color.nfcu_dark_grey );
			textColorTo = this.context.getResources( ).getColor( R.color.nfcu_light_grey );
			// The buttons start a full layout width to the right and slide to 0 when opening, and
			// the reverse when closing.
			buttonXFrom = (float) holder.buttonLayout.getWidth( );
			buttonXTo = 0f;
			textAlphaFrom = 0f;
			textAlphaTo = 1f;
		}
		else {
			bgColorFrom = this.context.getResources( ).getColor( R.color.future_transfers_bg );
			bgColorTo = this.context.getResources( ).getColor( R.color.white );
			dateColorFrom = this.context.getResources( ).getColor( R.color.nfcu_light_grey );
			dateColorTo = this.context.getResources( ).getColor( R.color.nfcu_orange );
			textColorFrom = this.context.getResources( ).getColor( R.color.nfcu_light_grey );
			textColorTo = this.context.getResources( ).getColor( R.color.nfcu_dark_grey );
			buttonXFrom = 0f;
			buttonXTo = (float) holder.buttonLayout.getWidth( );
			textAlphaFrom = 1f;
			textAlphaTo = 0f;
		}

		//Setup combined properties
		final PropertyValuesHolder[] propertyValues = new PropertyValuesHolder[] {
				PropertyValuesHolder.ofObject( PROPERTY_BG_COLOR, new ArgbEvaluator( ), bgColorFrom, bgColorTo ),
				PropertyValuesHolder.ofObject( PROPERTY_DATE_COLOR, new ArgbEvaluator( ), dateColorFrom, dateColorTo ),
				PropertyValuesHolder.ofObject( PROPERTY_TEXT_COLOR, new ArgbEvaluator( ), textColorFrom, textColorTo ),
				PropertyValuesHolder.ofFloat( PROPERTY_BUTTON_X, buttonXFrom, buttonXTo ),
				PropertyValuesHolder.ofFloat( PROPERTY_TEXT_ALPHA, textAlphaFrom, textAlphaTo )
		};
		// Each entry's name is the key the update listener passes to getAnimatedValue.
		return propertyValues;
	}

	/**
	 * Resets any animated views back to the initial position, not open,
	 * non-biased.
	 *
	 * @param holder
	 */
	private void setupClosedView( final ViewHolder holder, final boolean inProcess ) {
		//Clear any animations
		holder.buttonLayout.clearAnimation( );
		// Stops any view animation still running from the older animation path.
		holder.detailsLayout.clearAnimation( );
		holder.noActionText.clearAnimation( );

		//Get the detailsLayout's params and set the LEFT_OF property
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.detailsLayout.getLayoutParams( );
		// Anchoring back to the amount text restores the closed layout the slide replaced with the
		// button or label anchor.
		params.addRule( RelativeLayout.LEFT_OF, holder.amountText.getId( ) );
		params.rightMargin = 0;
		holder.detailsLayout.setLayoutParams( params );

		//Change Views back to default visibility
		holder.buttonLayout.setVisibility( View.INVISIBLE );
		// Hides both menu contents and shows the amount text again, undoing what both animation
		// paths change.
		holder.noActionText.setVisibility( View.INVISIBLE );
		holder.amountText.setVisibility( View.VISIBLE );
		holder.transferStatusText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_dark_grey ) );
		holder.toAccountText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_dark_grey ) );
		holder.dayText.setTextColor( this.context.getResources( ).getColor( R.color.nfcu_orange ) );

		//Set the background
		if( inProcess ) {
			// In-process rows get the yellow drawable, which also replaces any plain color the
			// property animator left as background.
			setTransitionDrawableBG( holder.view, R.drawable.bg_future_transfers_yellow );
		}
		else {
			setTransitionDrawableBG( holder.view, R.drawable.bg_future_transfers );
		}
	}

	/*
	 * Sets a TransitionDrawable as the background, resets its transition, and
	 * then sets the padding back to what it was before the background changed.
	 */
	private void setTransitionDrawableBG( final View view, final int transitionDrawableId ) {
		// Padding is saved because setting a background resource can replace the view's padding
		// with the drawable's own.
		final int pl = view.getPaddingLeft( );
		final int pt = view.getPaddingTop( );
		final int pr = view.getPaddingRight( );
		final int pb = view.getPaddingBottom( );
		view.setBackgroundResource( transitionDrawableId );
		final TransitionDrawable bg = (TransitionDrawable) view.getBackground( );
		// Resetting shows the drawable's first layer, so a later startTransition always starts
		// from the same side.
		bg.resetTransition( );
		view.setPadding( pl, pt, pr, pb );
	}

}
