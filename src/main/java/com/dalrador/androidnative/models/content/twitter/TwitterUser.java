/*
 * Holds a user profile as Gson reads it from JSON, typed for the user field of Tweet.
 * SerializedName maps each snake_case key to a camelCase field, and unannotated fields take the
 * key of the same name. No field here is marked nullable, yet string fields stay null when their
 * key is absent, and numeric and boolean fields fall back to 0 and false.
 */
package com.dalrador.androidnative.models.content.twitter;

import com.google.gson.annotations.SerializedName;

public class TwitterUser {
  public long id;
  @SerializedName("id_str")
  public String idStr;
  public String name;
  @SerializedName("screen_name")
  public String screenName;
  public String location;
  public String description;
  public String url;
  @SerializedName("followers_count")
  public int followersCount;
  @SerializedName("friends_count")
  public int friendsCount;
  @SerializedName("listed_count")
  public int listedCount;
  @SerializedName("created_at")
  public String createdAt;
  /**
   * The JSON key is spelled favourites_count, so the annotation must keep that spelling even
   * though Tweet reads favorite_count.
   */
  @SerializedName("favourites_count")
  public int favouritesCount;
  /**
   * A missing or null utc_offset leaves 0, which looks the same as a real zero offset.
   */
  @SerializedName("utc_offset")
  public int utcOffset;
  @SerializedName("time_zone")
  public String timeZone;
  @SerializedName("geo_enabled")
  public boolean geoEnabled;
  public boolean verified;
  @SerializedName("statuses_count")
  public int statusesCount;
  public String lang;
  @SerializedName("contributors_enabled")
  public boolean contributorsEnabled;
  @SerializedName("is_translator")
  public boolean isTranslator;
  @SerializedName("is_translation_enabled")
  public boolean isTranslationEnabled;
  /**
   * Colours are kept as the strings the JSON holds and are not parsed.
   */
  @SerializedName("profile_background_color")
  public String profileBackgroundColor;
  @SerializedName("profile_background_image_url")
  public String profileBackgroundImageUrl;
  @SerializedName("profile_background_image_url_https")
  public String profileBackgroundImageUrlHttps;
  @SerializedName("profile_background_tile")
  public boolean profileBackgroundTile;
  @SerializedName("profile_image_url")
  public String profileImageUrl;
  @SerializedName("profile_image_url_https")
  public String profileImageUrlHttps;
  @SerializedName("profile_banner_url")
  public String profileBannerUrl;
  @SerializedName("profile_link_color")
  public String profileLinkColor;
  @SerializedName("profile_sidebar_border_color")
  public String profileSidebarBorderColor;
  @SerializedName("profile_sidebar_fill_color")
  public String profileSidebarFillColor;
  @SerializedName("profile_text_color")
  public String profileTextColor;
  @SerializedName("profile_use_background_image")
  public boolean profileUseBackgroundImage;
  @SerializedName("has_extended_profile")
  public boolean hasExtendedProfile;
  @SerializedName("default_profile")
  public boolean defaultProfile;
  @SerializedName("default_profile_image")
  public boolean defaultProfileImage;
  public boolean following;
  @SerializedName("follow_request_sent")
  public boolean followRequestSent;
  public boolean notifications;
  @SerializedName("translator_type")
  public String translatorType;
  /**
   * protected is a Java keyword, so the field takes another name and the annotation maps the JSON
   * key onto it.
   */
  @SerializedName("protected")
  public boolean isProtected;
}
