/*
 * Holds one tweet as Gson reads it from JSON, with nested classes mirroring the entities object
 * and its media items. Fields with SerializedName map snake_case keys to camelCase names, while
 * fields without one, such as id_str, w and h, must match the JSON key exactly. Nullable marks
 * parts the payload may omit; a missing numeric key leaves its field at 0, and a missing boolean
 * key leaves it false.
 */
package com.dalrador.androidnative.models.content.twitter;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Tweet {
  public class Entities {
    public class Media {
      @SerializedName("display_url")
      public String displayUrl;
      @SerializedName("expanded_url")
      public String expandedUrl;
      public String id_str;
      @SerializedName("media_url")
      public String mediaUrl;
      @SerializedName("media_url_https")
      public String mediaUrlHttps;
      public String type;
      public String url;
      /**
       * Each of the four size variants is nullable, so a reader must check the one it wants before
       * using its w and h.
       */
      public class Sizes {
        public class Size {
          public String resize;
          public int w;
          public int h;
        }
        @Nullable
        public Size medium;
        @Nullable
        public Size small;
        @Nullable
        public Size large;
        @Nullable
        public Size thumb;
      }
      @Nullable
      public Sizes sizes;
      public long id;
      public int[] indices;
    }
    public class Hashtags {
      public String text;
      public int[] indices;
    }

    public class Symbols {}
    public class Urls {}
    public class UserMentions {}

    @Nullable
    public Media[] media;
  }

  @SerializedName("created_at")
  public String createdAt;
  /**
   * The id arrives both as a long and as the string idStr, and createdAt is kept as the raw string
   * without parsing.
   */
  public long id;
  @SerializedName("id_str")
  public String idStr;
  public String text;
  public boolean truncated;
  @Nullable
  public Entities entities;
  public String source;
  @SerializedName("in_reply_to_status_id_str")
  @Nullable
  public String inReplyToStatusIdStr;
  /**
   * For a tweet that is not a reply, an absent or null key leaves these primitive ids at 0, so the
   * nullable string forms are the ones to test.
   */
  @SerializedName("in_reply_to_status_id")
  public long inReplyToStatusId;
  @SerializedName("in_reply_to_user_id_str")
  @Nullable
  public String inReplyToUserIdStr;
  @SerializedName("in_reply_to_user_id")
  public long inReplyToUserId;
  @SerializedName("in_reply_to_screen_name")
  @Nullable
  public String inReplyToScreenName;
  public TwitterUser user;
  @SerializedName("is_quote_status")
  public boolean isQuoteStatus;
  @SerializedName("retweet_count")
  public int retweetCount;
  @SerializedName("favorite_count")
  public int favoriteCount;
  public boolean favorited;
  public boolean retweeted;
  @SerializedName("possibly_sensitive")
  public boolean possiblySensitive;
  public String lang;
}
