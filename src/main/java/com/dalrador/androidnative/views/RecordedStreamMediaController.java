/*
 * Drives playback of a VideoView through an inflated control bar with a seek bar, elapsed and
 * total time labels, rewind and fast-forward icons, and play/pause icons. setMediaPlayer attaches
 * the VideoView and registers player listeners that start playback once prepared and start the
 * progress loop when video rendering begins. The mShowProgress runnable calls setProgress, which
 * maps the position onto a 0–1000 seek bar scale, and re-posts itself while the video plays.
 * Drags, taps and hardware keys seek or toggle playback, and most of them report to the
 * OnInteractionListener. Call setMediaPlayer and setOnInteractionListener before the controls are
 * used, because the handlers call into both.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.OnInteractionListener;

import java.util.Formatter;
import java.util.Locale;

public class RecordedStreamMediaController extends FrameLayout {
    /**
     * Assigned only by setMediaPlayer; setProgress is the only method that tolerates it being
     * unset.
     */
    private VideoView mPlayer;
    private TextView mElapsedTimeText;
    private TextView mRemainingTimeText;
    private SeekBar mProgressSeekBar;
    /**
     * Writes into mFormatBuilder, so each formatted string is read back from that builder after
     * formatTimeAsString empties it.
     */
    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;
    private AppCompatImageView mPauseButton;
    private AppCompatImageView mPlayButton;
    private OnInteractionListener mOnInteractionListener;

    public RecordedStreamMediaController(@NonNull Context context) {
        super(context);
        initView();
    }

    public RecordedStreamMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordedStreamMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.recorded_stream_media_controller, this);

        mElapsedTimeText = (TextView) findViewById(R.id.recorded_stream_media_controller_elapsed_time_text);
        mRemainingTimeText = (TextView) findViewById(R.id.recorded_stream_media_controller_remaining_time_text);

        // Keeps the seek bar and labels in step with playback, and stops rescheduling itself as
        // soon as the player reports it is not playing.
        mShowProgress = new Runnable() {
            @Override
            public void run() {
                int pos = setProgress();
                if (mPlayer.isPlaying()) {
                    // Aligns the next run with the next whole second of playback: at position
                    // 12340 ms the delay is 1000 - 340 = 660 ms.
                    postDelayed(mShowProgress, 1000 - (pos % 1000));
                }
            }
        };
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mProgressSeekBar = (SeekBar) findViewById(R.id.recorded_stream_media_controller_seek_bar);
        // The seek bar works in thousandths of the duration, not milliseconds; setProgress and
        // onProgressChanged both convert through this 1000 scale.
        mProgressSeekBar.setMax(1000);
        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic refresh so it does not move the thumb back to the playback
                // position while the user is dragging.
                removeCallbacks(mShowProgress);
                mOnInteractionListener.onInteraction();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress also moves the bar, and without this check every refresh tick would
                // trigger a seek.
                if (!fromUser) {
                    return;
                }

                // Converts the bar value back to milliseconds in long arithmetic: with a duration
                // of 120000 ms and progress 250 the seek target is 30000 ms.
                long newposition = ((long) mPlayer.getDuration() * progress) / 1000L;
                mPlayer.seekTo((int) newposition);

                if (mElapsedTimeText != null) {
                    mElapsedTimeText.setText(formatTimeAsString((int) newposition));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-syncs the bar and labels to the player, fixes the icon state, and restarts
                // the refresh loop that onStartTrackingTouch removed.
                setProgress();
                updatePausePlay();
                post(mShowProgress);
                mOnInteractionListener.onInteraction();
            }
        });

        ((AppCompatImageView) findViewById(R.id.recorded_stream_media_controller_rewind_icon)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = mPlayer.getCurrentPosition();
                // Jumps back 10 seconds and clamps at the start, so at 4000 ms the seek goes to 0.
                pos -= 10000; // milliseconds
                if (pos < 0) {
                    pos = 0;
                }
                mPlayer.seekTo(pos);
                setProgress();

                mOnInteractionListener.onInteraction();
            }
        });

        ((AppCompatImageView) findViewById(R.id.recorded_stream_media_controller_fast_forward_icon)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = mPlayer.getCurrentPosition();
                // Jumps forward 10 seconds and clamps to the duration. Because the seek only runs
                // when the target is strictly before the end, a jump that would reach or pass the
                // end leaves the position unchanged.
                pos += 10000; // milliseconds

                if (pos > mPlayer.getDuration()) {
                    pos = mPlayer.getDuration();
                }

                if (pos <  mPlayer.getDuration()) {
                    mPlayer.seekTo(pos);
                    setProgress();
                }

                mOnInteractionListener.onInteraction();
            }
        });

        mPlayButton = (AppCompatImageView) findViewById(R.id.recorded_stream_media_controller_play_icon);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doPauseResume();
            }
        });

        mPauseButton = (AppCompatImageView) findViewById(R.id.recorded_stream_media_controller_pause_icon);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doPauseResume();
            }
        });
    }

    /**
     * Shows exactly one of the two icons: pause while the player is playing, play otherwise.
     */
    private void updatePausePlay() {
        if (mPauseButton == null || mPlayButton == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPauseButton.setVisibility(VISIBLE);
            mPlayButton.setVisibility(GONE);
        } else {
            mPauseButton.setVisibility(GONE);
            mPlayButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Starting playback posts the refresh loop again. Pausing needs no removal, because the
     * runnable stops rescheduling once isPlaying is false.
     */
    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
            post(mShowProgress);
        }

        mOnInteractionListener.onInteraction();
        updatePausePlay();
    }

    /**
     * Converts milliseconds to time string.
     *
     * @param timeMs time in milliseconds
     * @return time string
     */
    private String formatTimeAsString(int timeMs) {
        // Drops sub-second milliseconds and switches format on hours: 3725000 ms becomes
        // "1:02:05", while 65000 ms becomes "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // The shared builder must be emptied first, otherwise the Formatter would append to the
        // previous result.
        mFormatBuilder.setLength(0);

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }

        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the current position in milliseconds, which the refresh runnable uses to time its
     * next run; with no player attached it returns 0 and touches nothing.
     */
    private int setProgress() {
        if (mPlayer == null) {
            return 0;
        }

        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();

        if (mProgressSeekBar != null) {
            if (duration > 0) {
                // Multiplies in long so that 1000 × position cannot overflow int on long videos;
                // at 30000 ms of 120000 ms this gives 250. A zero or negative duration leaves the
                // primary progress as it was.
                long pos = 1000L * position / duration;
                mProgressSeekBar.setProgress((int) pos);
            }

            int percent = mPlayer.getBufferPercentage();
            // Buffer percentage (0–100) is multiplied by 10 to fit the bar's 0–1000 range, so 40%
            // buffered shows as 400.
            mProgressSeekBar.setSecondaryProgress(percent * 10);
        }

        if (mRemainingTimeText != null) {
            // This label receives the full duration, not the duration minus the position.
            mRemainingTimeText.setText(formatTimeAsString(duration));
        }

        if (mElapsedTimeText != null) {
            mElapsedTimeText.setText(formatTimeAsString(position));
        }

        return position;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a key press acts; auto-repeats and ACTION_UP are consumed
        // without effect.
        boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;

        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();

                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
            }
            // Consumed even when not a unique down, so the key-up of a toggle never reaches other
            // views.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                updatePausePlay();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu are consumed here and never reach the parent or the activity.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Created once in initView; the same instance is posted and passed to removeCallbacks, so a
     * duplicate post can run it twice, but it is removed as a whole.
     */
    private Runnable mShowProgress;

    /**
     * Replaces any info, completion, error and prepared listeners already set on this VideoView,
     * so the controller owns those callbacks from now on.
     */
    public void setMediaPlayer(VideoView player) {
        mPlayer = player;

        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The first rendered frame starts the refresh loop and syncs the icons; other info
                // codes are ignored.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ) {
                    post(mShowProgress);
                    updatePausePlay();
                }

                // Returning false leaves the info event unhandled for the player's default
                // processing.
                return false;
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePausePlay();
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                updatePausePlay();
                return false;
            }
        });

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts automatically once the video is prepared, with no user action.
                mPlayer.start();
                updatePausePlay();
            }
        });


    }

    public void setOnInteractionListener(OnInteractionListener interactionListener) {
        mOnInteractionListener = interactionListener;
    }

    /**
     * Takes seconds rather than milliseconds, converts them for the player, and always resumes
     * playback. The elapsed label is set directly because setProgress runs only when the posted
     * runnable fires.
     */
    public void seekTo(int seconds) {
        mPlayer.seekTo(seconds * 1000);
        mPlayer.start();
        updatePausePlay();
        post(mShowProgress);

        if (mElapsedTimeText != null) {
            mElapsedTimeText.setText(formatTimeAsString(seconds * 1000));
        }
    }
}
