package com.dalrador.androidnative.util;

import android.content.res.Resources;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Membership;

/**
 * Builds the name text for grouped like notifications.
 */
public class NotificationUtils {
    private NotificationUtils() {
        throw new InstantiationError( "Creating instances of this class is not allowed." );
    }

    /**
     * Gets the properly formatted names to be compiled into the notification message
     *
     * @param membership the array of memberships for liking
     * @param numLikes the total likes count for the notification
     * @return the properly constructed names and like grammar
     */
    public static String getLikeNames( Membership[] membership, int numLikes ) {
        // The membership array must hold at least min(numLikes, 3) entries, or indexing throws
        // ArrayIndexOutOfBoundsException.
        String likeNames;

        switch( numLikes ) {
            case( 1 ):
                // Only one like was received. Set the message just to the name.
                likeNames = membership[0].displayName;
                break;
            case( 2 ):
                // Only two likes were received. Set the message to the name of the two people who liked.
                likeNames = String.format(
                        Dalrador.getAppContext().getResources().getString( R.string.notification_likes_two ),
                        membership[0].displayName,
                        membership[1].displayName
                );
                break;
            case( 3 ):
                // Only three likes were received. Set the message to the names of the three people who liked.
                likeNames = String.format(
                        Dalrador.getAppContext().getResources().getString( R.string.notification_likes_three ),
                        membership[0].displayName,
                        membership[1].displayName,
                        membership[2].displayName
                );
                break;
            // Also reached when numLikes is 0 or negative, which still reads two entries and
            // passes a count of zero or less to the plurals lookup.
            default:
                // Set the subtext to the top names and X others liked.
                String format = Dalrador.getAppContext().getResources().getString( R.string.notification_likes_more );
                Resources resources = Dalrador.getAppContext().getResources();
                // Two names plus the rest counted, e.g. 5 likes gives two names and "3 others".
                likeNames = String.format(
                        format,
                        membership[0].displayName,
                        membership[1].displayName,
                        resources.getQuantityString(
                                R.plurals.notification_like_others_count,
                                numLikes - 2,
                                numLikes - 2
                        )
                );
                break;
        }

        return likeNames;
    }
}
