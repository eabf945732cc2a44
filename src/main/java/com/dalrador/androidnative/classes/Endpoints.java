/*
 * Builds the URLs of the REST endpoints the app calls on its API server, plus two on a separate
 * realtime host, from base addresses read from system properties when the class is initialized.
 * Fixed endpoints are precomputed string fields. Endpoints that carry ids are methods that pass a
 * path template and the ids to the private format helper, which puts BASE_URL in front. Some
 * no-argument methods return only the relative path. The membership-dependent methods read
 * Dalrador.getMembershipId() on every call, and the class holds no other state and cannot be
 * instantiated.
 */
package com.dalrador.androidnative.classes;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.models.Group;

import java.util.Locale;

/**
 * Class to hold all of the different endpoints
 */
public class Endpoints {

    /**
     * Private Constructor
     */
    private Endpoints() {
        // A private constructor alone would still allow construction through reflection; throwing
        // here makes any such attempt fail with InstantiationError. That is an Error, not an
        // Exception, so a catch block for Exception will not absorb it. Every member of the class
        // is static and is used through the class name.
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    //Api Base URL; the system property dalrador.api points it at another server.
    public static final String BASE_URL = System.getProperty("dalrador.api", "https://mobileapi.community-platform.example") + "/v3.1.0/";
    /**
     * BASE_URL calls System.getProperty, so it is not a compile-time constant. It and every field
     * built from it are assigned once, in declaration order, during static initialization. Setting
     * the property after the class has loaded changes none of these values. BASE_URL must stay
     * declared above every field that uses it. Because BASE_URL already ends with the version
     * segment and a slash, each path here is appended without a leading slash, so register is
     * BASE_URL followed by "register/".
     */
    public static final String register = BASE_URL + "register/";
    /**
     * Unlike most entries, this path and getCommunityAlbums end without a trailing slash, and
     * nothing later adds one. The string is used exactly as it is concatenated here.
     */
    public static final String getSuggestions = BASE_URL + "search/suggestions";
    public static final String getCommunityAlbums = BASE_URL + "community/albums";
    /**
     * getGroups and inviteMembers start with this same "community/directory/" prefix but are
     * separate literals. Editing this field does not change them.
     */
    public static final String getDirectory = BASE_URL + "community/directory/";
    public static final String getCommunityPolls = BASE_URL + "community/polls/";
    public static final String getCommunityPosts = BASE_URL + "community/posts/";
    /**
     * The field is named for announcements, but its path segment is "broadcasts".
     * getCommunityAnnouncement, createAnnouncement and deleteAnnouncement use the same segment, so
     * a change to that segment has to be made in each of them.
     */
    public static final String getCommunityAnnouncements = BASE_URL + "community/broadcasts/";
    public static final String getAvailableCommunitiesForRegistration = BASE_URL + "register/communities/";
    public static final String getCommunityStoreCategories = BASE_URL + "community/listings/categories/";
    public static final String getSupportInfo = BASE_URL + "support/";
    /**
     * updateNotificationSettings and getNotificationSettings hold identical strings. The pairs
     * updateStreamSettings/getStreamSettings and
     * updateCommunityStreamSettings/getCommunityStreamSettings are identical as well. Each field
     * is built separately, so editing one path leaves its twin untouched.
     */
    public static final String updateNotificationSettings = BASE_URL + "settings/membership/notifications/update/";
    public static final String updateStreamSettings = BASE_URL + "settings/streams/dashboard/update/";
    public static final String getNotificationSettings = BASE_URL + "settings/membership/notifications/update/";
    public static final String getStreamSettings = BASE_URL + "settings/streams/dashboard/update/";
    /**
     * Across this class, most personal endpoints have a community variant that adds a "community/"
     * prefix and a group variant that adds "groups/{groupId}/". This field and
     * resetCommunityStreamKey differ only by that prefix.
     */
    public static final String resetStreamKey = BASE_URL + "settings/streams/key/reset/";
    public static final String resetCommunityStreamKey = BASE_URL + "community/settings/streams/key/reset/";
    public static final String getBlockedMemberships = BASE_URL + "settings/memberships/blocked/";
    public static final String updateCommunityStreamSettings = BASE_URL + "community/settings/streams/dashboard/update/";
    public static final String getCommunityStreamSettings = BASE_URL + "community/settings/streams/dashboard/update/";
    public static final String getCommunitySubscriptionPlans = BASE_URL + "community/plans/";
    /**
     * This URL comes from the dalrador.realtime property rather than BASE_URL, so it has no API
     * version segment and no trailing slash. It is not final, so any code can reassign it at run
     * time, and every later reader sees the new value. getMessagingSocket reads the same property
     * again with the same default, so overriding the property changes both.
     */
    public static String getStreamChat = System.getProperty("dalrador.realtime", "https://realtime.community-platform.example") + "/stream";
    public static final String getCommunityRoles = BASE_URL + "community/roles/";
    /**
     * This returns only the relative path, without BASE_URL. The same holds for renameFolder,
     * createFolder, createCommunityFolder, deleteFolder, deleteFile, deleteCommunityFile,
     * createGroup, getCommunityFiles, renameFile, renameCommunityFile, uploadDriveFile and
     * uploadCommunityDriveFile. A full URL from any of them needs BASE_URL placed in front.
     */
    public static final String getGroupCategories() {
        return "community/categories/";
    }
    public static final String renameFolder() {
        return "filebrowser/folders/dalrador/rename/";
    }
    public static final String createFolder() {
        return "filebrowser/folders/dalrador/create/";
    }
    public static final String createCommunityFolder() {
        return "community/folders/dalrador/create/";
    }
    public static final String deleteFolder() {
        return "filebrowser/folders/dalrador/delete/";
    }
    public static final String deleteCommunityFolder() {
        // Unlike the neighbouring folder and file methods, this one passes its path through
        // format. It therefore returns BASE_URL plus "community/folders/dalrador/delete/", while
        // deleteFolder returns the bare relative path. The two results are not interchangeable.
        return format("community/folders/dalrador/delete/");
    }

    public static final String deleteFile() {
        return "filebrowser/files/dalrador/delete/";
    }
    public static final String deleteCommunityFile() {
        return "community/file/dalrador/delete/";
    }
    /**
     * These identity fields are complete URLs fixed at class initialization. They carry no member
     * id, so they are the same for every account the app signs in as.
     */
    public static final String getGroups = BASE_URL + "community/directory/groups/";
    /**
     * A static method with the same name, getMemberGroups(int), also exists. Java keeps fields and
     * methods in separate namespaces, so the field gives the
     * "account/identities/memberships/groups/" URL, while getMemberGroups(5) gives BASE_URL plus
     * "account/memberships/5/groups/".
     */
    public static final String getMemberGroups = BASE_URL + "account/identities/memberships/groups/";
    public static final String getPages = BASE_URL + "account/identities/memberships/pages/";
    public static final String switchIdentity = BASE_URL + "account/identities/switch/";
    /**
     * Like getGroupCategories, this returns a path relative to BASE_URL, not a full URL.
     */
    public static final String createGroup() {
        return "groups/create/";
    }
    public static final String updateMembershipInterests = BASE_URL + "account/memberships/interests/add/";
    /**
     * The personal file listing is a precomputed full URL. getCommunityFiles returns only a
     * relative path. The member and group listings below build full URLs through format.
     */
    public static final String getFiles = BASE_URL + "filebrowser/files/dalrador/";
    public static final String getCommunityFiles() {
        return "community/files/dalrador/";
    }
    public static final String renameFile() {
        return "filebrowser/files/dalrador/rename/";
    }
    public static final String renameCommunityFile() {
        return "community/files/dalrador/rename/";
    }
    public static final String uploadDriveFile() {
        return "filebrowser/files/dalrador/upload/";
    }
    public static final String uploadCommunityDriveFile() {
        return "community/file/dalrador/upload/";
    }
    public static final String toggleFilePrivacy = BASE_URL + "filebrowser/files/dalrador/privacy/";
    public static final String getStore = BASE_URL + "store/";
    public static final String getFeed = BASE_URL + "activity/feed/";
    /**
     * The member id fills the single %d. An id of 0 is not rejected and becomes
     * "account/memberships/0/files/dalrador/".
     */
    public static final String getMemberFiles(int memberId) {
        return format("account/memberships/%d/files/dalrador/", memberId);
    }
    /**
     * Each group file and folder method from here to toggleGroupFilePrivacy takes only groupId and
     * places it right after "groups/". For example, renameGroupFolder(3) yields BASE_URL plus
     * "groups/3/folders/dalrador/rename/". The file or folder being acted on does not appear in
     * the path.
     */
    public static final String getGroupFiles(int groupId) {
        return format("groups/%d/files/dalrador/", groupId);
    }
    public static final String renameGroupFile(int groupId) {
        return format("groups/%d/files/dalrador/rename/", groupId);
    }
    public static final String renameGroupFolder(int groupId) {
        return format("groups/%d/folders/dalrador/rename/", groupId);
    }
    public static final String deleteGroupFile(int groupId) {
        return format("groups/%d/files/dalrador/delete/", groupId);
    }
    public static final String deleteGroupFolder(int groupId) {
        return format("groups/%d/folders/dalrador/delete/", groupId);
    }
    public static final String createGroupFolder(int groupId) {
        return format("groups/%d/folders/dalrador/create/", groupId);
    }
    public static final String uploadGroupDriveFile(int groupId) {
        return format("groups/%d/files/dalrador/upload/", groupId);
    }
    public static final String toggleGroupFilePrivacy(int groupId) {
        return format("groups/%d/files/dalrador/privacy/", groupId);
    }
    public static final String setPassword = BASE_URL + "password/update/";
    public static final String changeEmail = BASE_URL + "settings/account/email/update/";
    public static final String updateCoverPhoto = BASE_URL + "settings/membership/cover/update/";
    public static final String updateAvatar = BASE_URL + "settings/membership/avatar/update/";
    public static final String searchCommunity = BASE_URL + "community/search/";
    public static final String search = BASE_URL + "search/";
    public static final String searchPeople = BASE_URL + "search/people/";
    public static final String searchPosts = BASE_URL + "search/posts/";
    public static final String searchPages = BASE_URL + "search/pages/";
    public static final String searchGroups = BASE_URL + "search/groups/";
    public static final String searchTags = BASE_URL + "search/tags/";
    public static final String searchStreams = BASE_URL + "search/streams/";
    public static final String streamSearch = BASE_URL + "streams/search/";
    /**
     * Unindexed %d placeholders consume the arguments left to right. getGroupPostLikes(2, 15)
     * therefore yields BASE_URL plus "groups/2/posts/15/likes/". Passing the ids in the wrong
     * order still compiles because both are int.
     */
    public static final String getGroupPostLikes(int groupId, int postId) {
        return format("groups/%d/posts/%d/likes/", groupId, postId);
    }
    public static final String getPostLikes(int postId) {
        return format("activity/posts/%d/likes/", postId);
    }
    /**
     * Three ids fill three placeholders in order. getGroupCommentLikes(2, 15, 40) gives
     * "groups/2/posts/15/comments/40/likes/" after BASE_URL.
     */
    public static final String getGroupCommentLikes(int groupId, int postId, int commentId) {
        return format("groups/%d/posts/%d/comments/%d/likes/", groupId, postId, commentId);
    }
    public static final String getCommentLikes(int postId, int commentId) {
        return format("activity/posts/%d/comments/%d/likes/", postId, commentId);
    }
    public static final String createGroupAlbum(int groupId) {
        // %s applied to an int boxes it and prints Integer.toString, which gives the same digits
        // %d would here. createGroupAlbum(6) yields BASE_URL plus "groups/6/albums/create/". The
        // same applies in unlikeAlbumContent and getPendingGroupRequests.
        return format("groups/%s/albums/create/", groupId);
    }
    public static final String createAlbum = BASE_URL + "albums/create/";
    public static final String createCommunityAlbum = BASE_URL + "community/albums/create/";
    /**
     * This path has no album id, unlike uploadCommunityAlbumContents(albumId), which builds
     * "community/albums/{albumId}/contents/create/". The two are different endpoints.
     */
    public static final String createCommunityAlbumContentUploadOnly = BASE_URL + "community/albums/contents/create/";
    public static final String createCommunityPlanSubscription = BASE_URL + "community/plans/subscriptions/create/";
    public static final String getGroupAlbums(int groupId) {
        return format("groups/%d/albums/", groupId);
    }
    public static final String getCommunityAlbumContents(int albumId) {
        return format("community/albums/%d/contents/", albumId);
    }
    public static final String getGroupAlbumContents(int groupId, int albumId) {
        // Explicit indexes such as %1$d tie each placeholder to a fixed argument position. With
        // arguments in template order, as here, the output matches plain %d.
        // getGroupAlbumContents(2, 9) gives "groups/2/albums/9/contents/".
        return format("groups/%1$d/albums/%2$d/contents/", groupId, albumId);
    }
    public static final String getAlbumContents(int albumId) {
        return format("albums/%d/contents/", albumId);
    }
    /**
     * The album methods that follow come in three forms: a personal "albums/" path, a
     * "community/albums/" path, and a "groups/{groupId}/albums/" path. Each group form takes
     * groupId as its first parameter.
     */
    public static final String getAlbumContentLikes(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/likes/", albumId, contentId);
    }
    public static final String getAlbumContentCommentLikes(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/likes/", albumId, contentId, commentId);
    }
    public static final String getGroupAlbumContentLikes(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/likes/", groupId, albumId, contentId);
    }
    public static final String getGroupAlbumContentCommentLikes(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/likes/", groupId, albumId, contentId, commentId);
    }
    public static final String getCommunityAlbumContentLikes(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/likes/", albumId, contentId);
    }
    public static final String getCommunityAlbumContentCommentLikes(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/likes/", albumId, contentId, commentId);
    }
    /**
     * Deleting content needs both the album id and the content id. getAlbumContentDetails uses the
     * same two ids without the trailing "delete/".
     */
    public static final String deleteAlbumContent(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/delete/", albumId, contentId);
    }
    public static final String deleteGroupAlbumContent(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/delete/", groupId, albumId, contentId);
    }
    public static final String deleteCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/delete/", albumId, contentId);
    }
    /**
     * statType is inserted verbatim through %s with no encoding, and a null becomes the text
     * "null". trackStat("post", 11) yields BASE_URL plus "statistics/track/post/11/".
     */
    public static final String trackStat(String statType, int statId) {
        return format("statistics/track/%s/%d/", statType, statId);
    }
    public static final String trackGroupStat(String statType, int statId, int groupId) {
        // The parameter order differs from the path order, and the explicit indexes reorder them.
        // groupId, the third parameter, fills %1$d at the front. trackGroupStat("post", 11, 4)
        // yields "groups/4/statistics/track/post/11/".
        return format("groups/%1$d/statistics/track/%2$s/%3$d/", groupId, statType, statId);
    }
    /**
     * This and the next two methods use unindexed %d, so the ids land in parameter order.
     * editGroupAlbumDetailContentDescription(1, 2, 3) gives
     * "groups/1/albums/2/contents/3/update/".
     */
    public static final String editAlbumDetailContentDescription(int albumId, int contentId) {
        return format("albums/%d/contents/%d/update/", albumId, contentId);
    }
    public static final String editCommunityAlbumDetailContentDescription(int albumId, int contentId) {
        return format("community/albums/%d/contents/%d/update/", albumId, contentId);
    }
    public static final String editGroupAlbumDetailContentDescription(int groupId, int albumId, int contentId) {
        return format("groups/%d/albums/%d/contents/%d/update/", groupId, albumId, contentId);
    }
    /**
     * Liking and unliking album content differ only in the final "create/" or "delete/" segment.
     * Each scope has both methods with the same parameters.
     */
    public static final String likeAlbumContent(int albumId, int contentId) {
        return format("albums/%d/contents/%d/likes/create/", albumId, contentId);
    }
    public static final String likeCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%d/contents/%d/likes/create/", albumId, contentId);
    }
    public static final String likeGroupAlbumContent(int groupId, int albumId, int contentId) {
        return format("groups/%d/albums/%d/contents/%d/likes/create/", groupId, albumId, contentId);
    }
    public static final String unlikeAlbumContent(int albumId, int contentId) {
        return format("albums/%s/contents/%s/likes/delete/", albumId, contentId);
    }
    public static final String unlikeCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%s/contents/%s/likes/delete/", albumId, contentId);
    }
    public static final String unlikeGroupAlbumContent(int groupId, int albumId, int contentId) {
        // This template mixes %d and %s. Each unindexed placeholder still takes the next argument,
        // so the three ints come out as plain digits in parameter order: (1, 2, 3) gives
        // "groups/1/albums/2/contents/3/likes/delete/".
        return format("groups/%d/albums/%s/contents/%s/likes/delete/", groupId, albumId, contentId);
    }
    public static final String editPost(int postId) {
        return format("activity/posts/%d/edit/", postId);
    }
    /**
     * Scheduled posts sit under "activity/posts/scheduled/". They have separate "update/" and
     * "cancel/" endpoints, while an ordinary post uses "edit/".
     */
    public static final String editScheduledPost(int postId) {
        return format("activity/posts/scheduled/%d/update/", postId);
    }
    public static final String cancelScheduledPost(int postId) {
        return format("activity/posts/scheduled/%d/cancel/", postId);
    }
    /**
     * In group scheduled-post paths the group id comes first, then the post id, matching the
     * parameter order.
     */
    public static final String editGroupScheduledPost(int groupId, int postId) {
        return format("groups/%1$d/posts/scheduled/%2$d/update/", groupId, postId);
    }
    public static final String cancelGroupScheduledPost(int groupId, int postId) {
        return format("groups/%1$d/posts/scheduled/%2$d/cancel/", groupId, postId);
    }
    public static final String editGroupPost(int groupId, int postId) {
        return format("groups/%d/posts/%d/edit/", groupId, postId);
    }
    public static final String editPostComment(int postId, int commentId) {
        return format("activity/posts/%1$d/comments/%2$d/edit/", postId, commentId);
    }
    public static final String editGroupPostComment(int groupId, int postId, int commentId) {
        return format("groups/%1$d/posts/%2$d/comments/%3$d/edit/", groupId, postId, commentId);
    }
    /**
     * Comment history paths mirror editPostComment with "history/" in place of "edit/", so both
     * need the post id and the comment id.
     */
    public static final String getPostCommentHistory(int postId, int commentId) {
        return format("activity/posts/%1$d/comments/%2$d/history/", postId, commentId);
    }
    public static final String getGroupPostCommentHistory(int groupId, int postId, int commentId) {
        return format("groups/%1$d/posts/%2$d/comments/%3$d/history/", groupId, postId, commentId);
    }
    public static final String getPostHistory(int postId) {
        return format("activity/posts/%d/history/", postId);
    }
    /**
     * The URL is built with plain concatenation, not format, so the ENGLISH locale plays no part.
     * Each call returns a new but equal string.
     */
    public static final String getPageAdmins() {
        return BASE_URL + "pages/admins/";
    }
    public static final String removeAdmin(int adminId) {
        return format("pages/admins/%d/delete/", adminId);
    }
    public static final String clearMembershipNotifications = BASE_URL + "account/memberships/notifications/read/";
    /**
     * Mute and unmute differ only in the final "create/" or "delete/" segment.
     * blockMembership/unblockMembership and createMembershipFollower/deleteMembershipFollower
     * follow the same pattern.
     */
    public static final String muteProfile(int muteMemberId) {
        return format("account/memberships/%d/mutes/create/", muteMemberId);
    }
    public static final String unmuteProfile(int muteMemberId) {
        return format("account/memberships/%d/mutes/delete/", muteMemberId);
    }
    /**
     * getProfile(12) gives BASE_URL plus "account/memberships/12/". The member-scoped methods
     * below append further segments to this prefix.
     */
    public static final String getProfile(int memberId) {
        return format("account/memberships/%d/", memberId);
    }
    public static final String getMemberGroups(int memberId) {
        return format("account/memberships/%d/groups/", memberId);
    }
    public static final String blockMembership(int memberId) {
        return format("account/memberships/%d/blocked/create/", memberId);
    }
    public static final String unblockMembership(int memberId) {
        return format("account/memberships/%d/blocked/delete/", memberId);
    }
    /**
     * Featured-content actions put the id right after "activity/featured-content/". "hide/" and
     * "demote/" are separate endpoints.
     */
    public static final String hideFeaturedContent(int featuredContentId) {
        return format("activity/featured-content/%d/hide/", featuredContentId);
    }
    public static final String demoteFeaturedContent(int featuredContentId) {
        return format("activity/featured-content/%d/demote/", featuredContentId);
    }
    public static final String getAlbumDetails(int albumId) {
        return format("albums/%d/", albumId);
    }
    public static final String getCommunityAlbumDetails(int albumId) {
        return format("community/albums/%d/", albumId);
    }
    public static final String getGroupAlbumDetails(int groupId, int albumId) {
        return format("groups/%1$d/albums/%2$d/", groupId, albumId);
    }
    /**
     * The template here is identical to the one in getAlbumContent. Likewise
     * getGroupAlbumContentDetails matches getGroupAlbumContent, and
     * getCommunityAlbumContentDetails matches getCommunityAlbumContent. Each pair returns equal
     * strings for equal ids.
     */
    public static final String getAlbumContentDetails(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/", albumId, contentId);
    }
    public static final String getGroupAlbumContentDetails(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/", groupId, albumId, contentId);
    }
    public static final String getCommunityAlbumContentDetails(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/", albumId, contentId);
    }
    /**
     * The group form takes four ids, in the same order as in the path: group, album, content,
     * comment.
     */
    public static final String getGroupAlbumContentCommentHistory(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/history/", groupId, albumId, contentId, commentId);
    }
    public static final String getCommunityAlbumContentCommentHistory(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/history/", albumId, contentId, commentId);
    }
    public static final String getAlbumContentCommentHistory(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/history/", albumId, contentId, commentId);
    }
    /**
     * Album comment likes are created and deleted at the same path apart from the final segment.
     * The create methods start a few lines below.
     */
    public static final String deleteGroupAlbumContentCommentLike(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/likes/delete/", groupId, albumId, contentId, commentId);
    }
    public static final String deleteCommunityAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/likes/delete/", albumId, contentId, commentId);
    }
    public static final String deleteAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/likes/delete/", albumId, contentId, commentId);
    }
    public static final String createGroupAlbumContentCommentLike(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/likes/create/", groupId, albumId, contentId, commentId);
    }
    public static final String createCommunityAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/likes/create/", albumId, contentId, commentId);
    }
    public static final String createAlbumContentCommentLike(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/likes/create/", albumId, contentId, commentId);
    }
    public static final String editGroupAlbumContentComment(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/edit/", groupId, albumId, contentId, commentId);
    }
    public static final String editCommunityAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/edit/", albumId, contentId, commentId);
    }
    public static final String editAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/edit/", albumId, contentId, commentId);
    }
    /**
     * The path holds only the post id, so every call for the same post returns the same string.
     * Nothing about which page to fetch is encoded here.
     */
    public static final String getNextPaginatedComments(int postId) {
        return format("activity/posts/%d/comments/", postId);
    }
    public static final String getNextGroupPaginatedComments(int groupId, int postId) {
        return format("groups/%1$d/posts/%2$d/comments/", groupId, postId);
    }
    public static final String getNextAlbumPaginatedComments(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/comments/", albumId, contentId);
    }
    public static final String getNextGroupAlbumPaginatedComments(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/", groupId, albumId, contentId);
    }
    public static final String getNextCommunityAlbumPaginatedComments(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/", albumId, contentId);
    }
    /**
     * Comment deletion and creation differ in shape. Deletion needs the comment id, while
     * creation, a few lines below, stops at "comments/create/".
     */
    public static final String deleteGroupAlbumContentComment(int groupId, int albumId, int contentId, int commentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/%4$d/delete/", groupId, albumId, contentId, commentId);
    }
    public static final String deleteCommunityAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/%3$d/delete/", albumId, contentId, commentId);
    }
    public static final String deleteAlbumContentComment(int albumId, int contentId, int commentId) {
        return format("albums/%1$d/contents/%2$d/comments/%3$d/delete/", albumId, contentId, commentId);
    }
    public static final String createGroupAlbumContentComment(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/comments/create/", groupId, albumId, contentId);
    }
    public static final String createCommunityAlbumContentComment(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/comments/create/", albumId, contentId);
    }
    public static final String createAlbumContentComment(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/comments/create/", albumId, contentId);
    }
    public static final String getMemberAlbums(int memberId) {
        return format("account/memberships/%d/albums/", memberId);
    }
    public static final String getAlbumContent(int albumId, int contentId) {
        return format("albums/%1$d/contents/%2$d/", albumId, contentId);
    }
    public static final String getGroupAlbumContent(int groupId, int albumId, int contentId) {
        return format("groups/%1$d/albums/%2$d/contents/%3$d/", groupId, albumId, contentId);
    }
    public static final String getCommunityAlbumContent(int albumId, int contentId) {
        return format("community/albums/%1$d/contents/%2$d/", albumId, contentId);
    }
    /**
     * The delete-album methods take no content id. The group form takes (groupId, albumId) in path
     * order.
     */
    public static final String deleteAlbum(int albumId) {
        return format("albums/%d/delete/", albumId);
    }
    public static final String deleteGroupAlbum(int groupId, int albumId) {
        return format("groups/%1$d/albums/%2$d/delete/", groupId, albumId);
    }
    public static final String deleteCommunityAlbum(int albumId) {
        return format("community/albums/%d/delete/", albumId);
    }
    /**
     * Upload paths end in "contents/create/". The community form of this endpoint, unlike
     * createCommunityAlbumContentUploadOnly, includes the album id.
     */
    public static final String uploadMemberAlbumContents(int albumId) {
        return format("albums/%d/contents/create/", albumId);
    }
    public static final String uploadGroupAlbumContents(int groupId, int albumId) {
        return format("groups/%1$d/albums/%2$d/contents/create/", groupId, albumId);
    }
    public static final String uploadCommunityAlbumContents(int albumId) {
        return format("community/albums/%d/contents/create/", albumId);
    }
    /**
     * The template is chosen first by content type, then by scope. A non-null group is checked
     * before isCommunity, so a group always wins even when isCommunity is true. For ALBUM_CONTENT
     * with group id 3, albumId 8 and contentId 21, the result is BASE_URL plus
     * "groups/3/albums/8/contents/21/shares/create/".
     */
    public static final String shareContent(int contentId, SharedContentTypes contentType, @Nullable Group group, int albumId, boolean isCommunity) {
        // A switch on an enum calls ordinal() on the value, so a null contentType throws
        // NullPointerException before any case runs.
        switch (contentType) {
            // Posts have only a group form and a personal form. isCommunity and albumId are not
            // read here.
            case POST:
                if(group != null) {
                    return format("groups/%1$d/posts/%2$d/shares/create/", group.id, contentId);
                } else {
                    return format("activity/posts/%d/shares/create/", contentId);
                }
            // Streams have three forms. Only when group is null does isCommunity choose
            // "community/streams/" over the personal "streams/" path.
            case STREAM:
                if(group != null) {
                    return format("groups/%1$d/streams/%2$d/shares/create/", group.id, contentId);
                } else if(isCommunity) {
                    return format("community/streams/%d/shares/create/", contentId);
                } else {
                    return format("streams/%d/shares/create/", contentId);
                }
            // Events take only contentId. Group, albumId and isCommunity are not read, and this
            // path ends with the singular "share/" rather than "shares/create/".
            case EVENT:
                return format("calendar/events/%d/share/", contentId);
            // When sharing a whole album, contentId is placed where the album id goes, and the
            // albumId parameter is not read.
            case ALBUM:
                if(group != null) {
                    return format("groups/%1$d/albums/%2$d/shares/create/", group.id, contentId);
                } else if(isCommunity) {
                    return format("community/albums/%d/shares/create/", contentId);
                } else {
                    return format("albums/%d/shares/create/", contentId);
                }
            // This is the only case that reads both albumId and contentId. With group null and
            // isCommunity true, albumId 8 and contentId 21 give
            // "community/albums/8/contents/21/shares/create/".
            case ALBUM_CONTENT:
                if(group != null) {
                    return format("groups/%1$d/albums/%2$d/contents/%3$d/shares/create/", group.id, albumId, contentId);
                } else if(isCommunity) {
                    return format("community/albums/%1$d/contents/%2$d/shares/create/", albumId, contentId);
                } else {
                    return format("albums/%1$d/contents/%2$d/shares/create/", albumId, contentId);
                }
            // Any SharedContentTypes constant not listed above reaches this case. The caller
            // receives null instead of a URL.
            default:
                return null;
        }

    }
    /**
     * threadId is inserted verbatim by %s, with no percent-encoding. A null id becomes the text
     * "null".
     */
    public static final String getMessageThreadDetails(String threadId) {
        return format("messages/threads/%s/", threadId);
    }
    public static final String getMessageThreads = BASE_URL + "messages/threads/";
    /**
     * createMessage() returns a string equal to this field. It is rebuilt through format on every
     * call rather than stored.
     */
    public static final String createMessageThread = BASE_URL + "messages/threads/messages/create/";
    /**
     * This string is identical to updateAnonymousNotificationSettings. The two fields are built
     * separately.
     */
    public static final String getAnonymousNotificationSettings = BASE_URL + "settings/device/notifications/update/";
    public static final String createMessage() {
        return format("messages/threads/messages/create/");
    }
    /**
     * Both ids are Strings and are inserted by position: thread first, then message, each without
     * encoding.
     */
    public static final String deleteMessage(String threadId, String messageId) {
        return format("messages/threads/%1$s/messages/%2$s/delete/", threadId, messageId);
    }
    public static final String deleteMessageThread(String threadId) {
        return format("messages/threads/%s/delete/", threadId);
    }
    public static final String updateAnonymousNotificationSettings = BASE_URL + "settings/device/notifications/update/";
    /**
     * skipWalkthroughStep builds the identical "walkthroughs/{id}/modules/{id}/next/" path from
     * the same two ints, so both methods return equal strings for equal arguments.
     */
    public static final String getNextWalkthroughStep(int walkthroughId, int currentStepId) {
        return format("walkthroughs/%1$d/modules/%2$d/next/", walkthroughId, currentStepId);
    }
    public static final String getWalkthrough(int walkthroughId) {
        return format("walkthroughs/%d/", walkthroughId);
    }
    public static final String skipWalkthrough(int walkthroughId) {
        return format("walkthroughs/%d/skip/", walkthroughId);
    }
    public static final String skipWalkthroughStep(int walkthroughId, int stepId) {
        return format("walkthroughs/%1$d/modules/%2$d/next/", walkthroughId, stepId);
    }
    public static final String createMembershipFollower(int memberId) {
        return format("account/memberships/%d/followers/create/", memberId);
    }
    public static final String deleteMembershipFollower(int memberId) {
        return format("account/memberships/%d/followers/delete/", memberId);
    }
    public static final String getCommunityStreams = BASE_URL + "streams/";
    /**
     * Invites are sent to a fixed URL with no member id in the path.
     */
    public static final String inviteMembers = BASE_URL + "community/directory/members/invites/create/";
    public static final String searchGroupDirectory(int groupId) {
        return format("groups/%d/search/", groupId);
    }
    /**
     * Joining a group needs only the group id. Leaving it, in leaveGroup, also places the current
     * membership id in the path.
     */
    public static final String joinGroup(int groupId) {
        return format("groups/%d/join/", groupId);
    }
    public static final String getPendingGroupRequests(int groupId) {
        // %s on the boxed int prints the same digits %d would, so getPendingGroupRequests(5)
        // yields "groups/5/members/requests/pending/".
        return format("groups/%s/members/requests/pending/", groupId);
    }
    public static final String getPendingGroupInvites(int groupId) {
        return format("groups/%d/members/invites/pending/", groupId);
    }
    public static final String leaveGroup(int groupId) {
        // The membership id is fetched from Dalrador on every call, so the URL reflects whichever
        // membership is current at call time, not at class load.
        return format("groups/%1$d/members/%2$d/delete/", groupId, Dalrador.getMembershipId());
    }
    /**
     * This returns the same "approve/bulk/" path as bulkAcceptGroupRequests. Both methods give
     * equal strings for the same groupId.
     */
    public static final String acceptGroupRequest(int groupId) {
        return format("groups/%d/members/requests/approve/bulk/", groupId);
    }
    public static final String bulkAcceptGroupRequests(int groupId) {
        return format("groups/%d/members/requests/approve/bulk/", groupId);
    }
    public static final String bulkDeclineGroupRequests(int groupId) {
        return format("groups/%d/members/requests/decline/bulk/", groupId);
    }
    /**
     * A single invite is cancelled by its id under the group. bulkCancelGroupInvites uses one
     * "delete/bulk/" path per group with no invite id.
     */
    public static final String cancelGroupInvite(int groupId, int inviteId) {
        return format("groups/%1$d/members/invites/%2$d/delete/", groupId, inviteId);
    }
    public static final String bulkCancelGroupInvites(int groupId) {
        return format("groups/%d/members/invites/delete/bulk/", groupId);
    }
    public static final String getGroupDetails(int groupId) {
        return format("account/memberships/%d/", groupId);
    }
    /**
     * Group avatar and cover updates are per-group paths. The personal versions are the fixed
     * updateAvatar and updateCoverPhoto fields.
     */
    public static final String updateGroupAvatar(int groupId) {
        return format("groups/%d/settings/avatar/update/", groupId);
    }
    public static final String updateGroupCoverPhoto(int groupId) {
        return format("groups/%d/settings/cover/update/", groupId);
    }
    public static final String getGroupSubscriptionPlans(int groupId) {
        return format("groups/%d/plans/", groupId);
    }
    public static final String createGroupPlanSubscription(int groupId) {
        return format("groups/%d/plans/subscriptions/create/", groupId);
    }
    /**
     * Discussion paths sit under "topics/{forumId}/". Every discussion method takes forumId first
     * and places it first.
     */
    public static final String getDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/", forumId, discussionId);
    }
    public static final String getDiscussionReplies(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/replies/", forumId, discussionId);
    }
    public static final String followForum(int forumId) {
        return format("topics/%d/follow/", forumId);
    }
    public static final String unfollowForum(int forumId) {
        return format("topics/%d/unfollow/", forumId);
    }
    public static final String followDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/follow/", forumId, discussionId);
    }
    public static final String unfollowDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/unfollow/", forumId, discussionId);
    }
    /**
     * Unindexed %d produces the same order as the indexed templates around it: closeDiscussion(3,
     * 7) gives "topics/3/discussions/7/close/".
     */
    public static final String closeDiscussion(int forumId, int discussionId) {
        return format("topics/%d/discussions/%d/close/", forumId, discussionId);
    }
    public static final String createDiscussion(int forumId) {
        return format("topics/%d/discussions/create/", forumId);
    }
    public static final String editDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/update/", forumId, discussionId);
    }
    public static final String getEventAttendees(int eventId) {
        return format("calendar/events/%d/attendees/", eventId);
    }
    public static final String getGroupEventAttendees(int groupId, int eventId) {
        return format("groups/%d/events/%d/attendees/", groupId, eventId);
    }
    /**
     * As in leaveGroup, the membership id is read at call time and placed after "attendees/". With
     * membership 17, attendEvent(4) yields "calendar/events/4/attendees/17/create/".
     */
    public static final String attendEvent(int eventId) {
        return format("calendar/events/%1$d/attendees/%2$d/create/", eventId, Dalrador.getMembershipId());
    }
    public static final String unattendEvent(int eventId) {
        return format("calendar/events/%1$d/attendees/%2$d/delete/", eventId, Dalrador.getMembershipId());
    }
    /**
     * Parameters come as (eventId, groupId), but the path puts the group first. With membership
     * 17, attendGroupEvent(4, 2) yields "groups/2/events/4/attendees/17/create/". Swapping the two
     * ints still compiles.
     */
    public static final String attendGroupEvent(int eventId, int groupId) {
        return format("groups/%1$d/events/%2$d/attendees/%3$d/create/", groupId, eventId, Dalrador.getMembershipId());
    }
    public static final String unattendGroupEvent(int eventId, int groupId) {
        return format("groups/%1$d/events/%2$d/attendees/%3$d/delete/", groupId, eventId, Dalrador.getMembershipId());
    }
    public static final String getEventDetails(int eventId) {
        return format("calendar/events/%d/", eventId);
    }
    public static final String getCommunityEventDetails(int eventId) {
        return format("community/events/%d/", eventId);
    }
    public static final String getGroupEventDetails(int groupId, int eventId) {
        return format("groups/%1$d/events/%2$d/", groupId, eventId);
    }
    /**
     * Member-scoped listings all append a segment to "account/memberships/{memberId}/". For
     * example, getMemberCheckins(12) gives ".../12/checkins/".
     */
    public static final String getMemberEvents(int memberId) {
        return format("account/memberships/%d/events/", memberId);
    }
    public static final String getMemberCheckins(int memberId) {
        return format("account/memberships/%d/checkins/", memberId);
    }
    public static final String getCheckinDetails(int checkinId) {
        return format("activity/posts/%d/", checkinId);
    }
    public static final String getGroupCheckinDetails(int groupId, int checkinId) {
        return format("groups/%1$d/posts/%2$d/", groupId, checkinId);
    }
    public static final String getLocationDetails(int locationId) {
        return format("locations/%d/", locationId);
    }
    /**
     * With no arguments, format still prefixes BASE_URL, so this returns a full URL. getTagDetails
     * and promoteAdmins work the same way.
     */
    public static final String createCheckin() {
        return format("activity/checkins/create/");
    }
    /**
     * Store items have a personal "store/" path and a community "community/listings/" path. Group
     * listings, below, are deleted through "groups/{groupId}/listings/".
     */
    public static final String getStoreItem(int itemId) {
        return format("store/%d/", itemId);
    }
    public static final String getCommunityStoreItem(int itemId) {
        return format("community/listings/%d/", itemId);
    }
    public static final String getMemberStore(int memberId) {
        return format("account/memberships/%d/store/", memberId);
    }
    public static final String deleteGroupListing(int groupId, int listingId) {
        return format("groups/%1$d/listings/%2$d/delete/", groupId, listingId);
    }
    /**
     * Card creation and listing are fixed URLs. Deleting a card goes through
     * deleteBillingCreditCard, which takes a String id.
     */
    public static final String createBillingCreditCard = BASE_URL + "settings/billing/cards/create/";
    public static final String getBillingCreditCards = BASE_URL + "settings/billing/cards/";
    /**
     * Stream endpoints come in personal "streams/", community "community/streams/" and group
     * "groups/{groupId}/streams/" forms. Each group form puts groupId first.
     */
    public static final String getStream(int streamId) {
        return format("streams/%d/", streamId);
    }
    public static final String getGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/", groupId, streamId);
    }
    public static final String getCommunityStream(int streamId) {
        return format("community/streams/%d/", streamId);
    }
    public static final String getMemberStreams(int streamId) {
        return format("account/memberships/%d/streams/", streamId);
    }
    public static final String deleteStream(int streamId) {
        return format("streams/%d/delete/", streamId);
    }
    public static final String deleteGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/delete/", groupId, streamId);
    }
    public static final String deleteCommunityStream(int streamId) {
        return format("community/streams/%d/delete/", streamId);
    }
    /**
     * Terminating a stream and deleting it are different endpoints, "terminate/" and "delete/", in
     * each of the three scopes.
     */
    public static final String terminateGroupStream(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/terminate/", groupId, streamId);
    }
    public static final String terminateCommunityStream(int communityStreamId) {
        return format("community/streams/%d/terminate/", communityStreamId);
    }
    public static final String terminateStream(int communityStreamId) {
        return format("streams/%d/terminate/", communityStreamId);
    }
    public static final String getStreamViewers(int streamId) {
        return format("streams/%d/viewers/", streamId);
    }
    public static final String getGroupStreamViewers(int groupId, int streamId) {
        return format("groups/%1$d/streams/%2$d/viewers/", groupId, streamId);
    }
    public static final String getCommunityStreamViewers(int streamId) {
        return format("community/streams/%d/viewers/", streamId);
    }
    /**
     * The get and update methods for group stream settings return equal strings. So do the two
     * personal group methods, which add "membership/" after the group id.
     */
    public static final String getGroupStreamSettings(int groupId) {
        return format("groups/%d/settings/streams/dashboard/update/", groupId);
    }
    public static final String updateGroupStreamSettings(int groupId) {
        return format("groups/%d/settings/streams/dashboard/update/", groupId);
    }
    public static final String getPersonalGroupStreamSettings(int groupId) {
        return format("groups/%d/membership/settings/streams/dashboard/update/", groupId);
    }
    public static final String updatePersonalGroupStreamSettings(int groupId) {
        return format("groups/%d/membership/settings/streams/dashboard/update/", groupId);
    }
    public static final String resetGroupStreamKey(int groupId) {
        return format("groups/%d/settings/streams/key/reset/", groupId);
    }
    /**
     * Marker edits and deletes add the marker id after "markers/". Listing markers needs only the
     * stream id.
     */
    public static final String getStreamMarkers(int streamId) {
        return format("streams/%d/markers/", streamId);
    }
    public static final String editStreamMarker(int streamId, int markerId) {
        return format("streams/%1$d/markers/%2$d/edit/", streamId, markerId);
    }
    public static final String deleteStreamMarker(int streamId, int markerId) {
        return format("streams/%1$d/markers/%2$d/delete/", streamId, markerId);
    }
    public static final String getGroupStreamMarkers(int streamId, int groupId) {
        return format("groups/%1$d/streams/%2$d/markers/", streamId, groupId);
    }
    public static final String editGroupStreamMarker(int groupId, int streamId, int markerId) {
        return format("groups/%1$d/streams/%2$d/markers/%3$d/edit/", groupId, streamId, markerId);
    }
    public static final String deleteGroupStreamMarker(int groupId, int streamId, int markerId) {
        return format("groups/%1$d/streams/%2$d/markers/%3$d/delete/", groupId, streamId, markerId);
    }
    public static final String getCommunityStreamMarkers(int streamId) {
        return format("community/streams/%d/markers/", streamId);
    }
    public static final String editCommunityStreamMarker(int streamId, int markerId) {
        return format("community/streams/%1$d/markers/%2$d/edit/", streamId, markerId);
    }
    public static final String deleteCommunityStreamMarker(int streamId, int markerId) {
        return format("community/streams/%1$d/markers/%2$d/delete/", streamId, markerId);
    }
    /**
     * A fixed identifier string fills the %s. The result never depends on an argument and is the
     * same on every call.
     */
    public static final String getCommunityByAssociatedBundleId() {
        return format("apps/%s/community/", "com.dalrador.liberty.leopards");
    }
    /**
     * Poll details and votes come in personal "activity/polls/", community and group forms. A vote
     * path needs both the poll id and the choice id.
     */
    public static final String getPollDetails(int pollId) {
        return format("activity/polls/%d/", pollId);
    }
    public static final String getCommunityPollDetails(int pollId) {
        return format("community/polls/%d/", pollId);
    }
    public static final String getGroupPollDetails(int groupId, int pollId) {
        return format("groups/%1$d/polls/%2$d/", groupId, pollId);
    }
    public static final String createPollVote(int pollId, int choiceId) {
        return format("activity/polls/%1$d/choices/%2$d/votes/create/", pollId, choiceId);
    }
    public static final String createCommunityPollVote(int pollId, int choiceId) {
        return format("community/polls/%1$d/choices/%2$d/votes/create/", pollId, choiceId);
    }
    public static final String createGroupPollVote(int groupId, int pollId, int choiceId) {
        return format("groups/%1$d/polls/%2$d/choices/%3$d/votes/create/", groupId, pollId, choiceId);
    }
    public static final String getMemberPolls(int memberId) {
        return format("account/memberships/%d/posts/", memberId);
    }
    public static final String getCommunityAnnouncement(int announcementId) {
        return format("community/broadcasts/%d/", announcementId);
    }
    public static final String getGroupAnnouncement(int groupId, int announcementId) {
        return format("groups/%1$d/broadcasts/%2$d/", groupId, announcementId);
    }
    /**
     * An indexed %1$d with a single argument behaves exactly like %d, so
     * createGroupAnnouncement(5) gives "groups/5/broadcasts/create/".
     */
    public static final String createGroupAnnouncement(int groupId) {
        return format("groups/%1$d/broadcasts/create/", groupId);
    }
    public static final String createAnnouncement = BASE_URL + "community/broadcasts/create/";
    public static final String deleteAnnouncement(int announcementId) {
        return format("community/broadcasts/%d/delete/", announcementId);
    }
    public static final String deleteGroupAnnouncement(int groupId, int announcementId) {
        return format("groups/%1$d/broadcasts/%2$d/delete/", groupId, announcementId);
    }
    /**
     * Like getPageAdmins, this uses plain concatenation and returns a full URL without going
     * through format.
     */
    public static final String updateCommunityCoverphoto() {
        return BASE_URL + "community/settings/cover/update/";
    }
    public static final String getMemberPosts(int memberId) {
        return format("account/memberships/%d/posts/", memberId);
    }
    public static final String getMemberTags(int memberId) {
        return format("account/memberships/%d/hashtags/", memberId);
    }
    public static final String getFollowers(int memberId) {
        return format("account/memberships/%d/followers/", memberId);
    }
    public static final String getFollowing(int memberId) {
        return format("account/memberships/%d/following/", memberId);
    }
    /**
     * Mention removal paths end in "mentions/delete/". They take no mention id, only the ids of
     * the enclosing post, comment or reply.
     */
    public static final String removePostMention(int postId) {
        return format("activity/posts/%d/mentions/delete/", postId);
    }
    public static final String removeGroupPostMention(int groupId, int postId) {
        return format("groups/%1$d/posts/%2$d/mentions/delete/", groupId, postId);
    }
    public static final String removeDiscussionReplyMention(int forumId, int discussionId, int replyId) {
        return format("topics/%1$d/discussions/%2$d/replies/%3$d/mentions/delete/", forumId, discussionId, replyId);
    }
    public static final String removePostCommentMention(int postId, int commentId) {
        return format("activity/posts/%1$d/comments/%2$d/mentions/delete/", postId, commentId);
    }
    public static final String removeGroupPostCommentMention(int groupId, int postId, int commentId) {
        return format("groups/%1$d/posts/%2$d/comments/%3$d/mentions/delete/", groupId, postId, commentId);
    }
    /**
     * The type argument is placed first in the path even though it is the second parameter.
     * reportContent(12, "posts") yields "flags/posts/12/create/". type is inserted verbatim.
     */
    public static final String reportContent(int postId, String type) {
        return format("flags/%1$s/%2$d/create/", type, postId);
    }
    public static final String reportGroupContent(int groupId, String type, int contentId) {
        // Again the path order differs from the parameter order: reportGroupContent(2, "posts",
        // 12) gives "groups/2/flags/posts/12/create/".
        return format("groups/%1$d/flags/%2$s/%3$d/create/", groupId, type, contentId);
    }
    /**
     * The tag is inserted verbatim through %s, with no percent-encoding. A null tag becomes the
     * text "null".
     */
    public static final String reportHashtag(String tag) {
        return format("flags/hashtags/%s/create/", tag);
    }
    /**
     * cardId is a String and is placed verbatim between "cards/" and "delete/".
     */
    public static final String deleteBillingCreditCard(String cardId) {
        return format("settings/billing/cards/%s/delete/", cardId);
    }
    public static final String deletePoll(int pollId) {
        return format("activity/polls/%d/delete/", pollId);
    }
    /**
     * Posts, check-ins and events each have their own delete path. For example,
     * deleteGroupEvent(2, 9) gives "groups/2/events/9/delete/".
     */
    public static final String deletePost(int postId) {
        return format("activity/posts/%d/delete/", postId);
    }
    public static final String deleteGroupPost(int groupId, int postId) {
        return format("groups/%1$d/posts/%2$d/delete/", groupId, postId);
    }
    public static final String deleteCheckin(int postId) {
        return format("activity/checkins/%d/delete/", postId);
    }
    public static final String deleteGroupCheckin(int groupId, int postId) {
        return format("groups/%d/checkins/%d/delete/", groupId, postId);
    }
    public static final String deleteEvent(int eventId) {
        return format("calendar/events/%d/delete/", eventId);
    }
    public static final String deleteGroupEvent(int groupId, int eventId) {
        return format("groups/%1$d/events/%2$d/delete/", groupId, eventId);
    }
    public static final String deletePostComment(int postId, int commentId) {
        return format("activity/posts/%1$d/comments/%2$d/delete/", postId, commentId);
    }
    public static final String deleteForum(int forumId) {
        return format("topics/%d/delete/", forumId);
    }
    public static final String deleteDiscussion(int forumId, int discussionId) {
        return format("topics/%1$d/discussions/%2$d/delete/", forumId, discussionId);
    }
    /**
     * Deleting a reply needs all three ids in path order: forum, discussion, reply.
     */
    public static final String deleteReply(int forumId, int discussionId, int replyId) {
        return format("topics/%1$d/discussions/%2$d/replies/%3$d/delete/", forumId, discussionId, replyId);
    }
    public static final String getTagDetails() {
        return format("hashtags/search/");
    }
    /**
     * The invited member's id goes in the path after "invites/", so each call invites one member.
     */
    public static final String createGroupInvite(int groupId, int memberId) {
        return format("groups/%1$d/members/invites/%2$d/create/", groupId, memberId);
    }
    public static final String promoteAdmins() {
        return format("pages/admins/create/bulk/");
    }

    /**
     * Formats end points using {@link String}.format
     * @param format String to format
     * @param args format arguments
     * @return formatted String
     */
    private static String format(String format, Object... args) {
        // Every template is appended to BASE_URL before formatting, so callers pass a path
        // relative to it, without a leading slash. Locale.ENGLISH keeps %d output as plain ASCII
        // digits with no grouping separators whatever the device locale is. For example,
        // getMemberFiles(42) yields BASE_URL followed by "account/memberships/42/files/dalrador/". A
        // negative id keeps its minus sign, and int ids can't exceed ten digits.
        return String.format(Locale.ENGLISH, BASE_URL + format, args);
    }

    /**
     * This field, like getStreamChat, is read from dalrador.realtime separately, so both get
     * whatever host that property names at class initialization. It is not final and can be
     * reassigned at run time.
     */
    public static String getMessagingSocket = System.getProperty("dalrador.realtime", "https://realtime.community-platform.example") + "/message";
    /**
     * This field is declared after the methods, but field initializers run in declaration order
     * regardless of where the methods sit. BASE_URL is already set when it is built, so it holds
     * the full URL. It is also not final.
     */
    public static String testPushNotifications = BASE_URL + "notifications/test/";

}
