package com.dalrador.androidnative.util;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.Stream;

/** Commonly required global permission-check methods.
 *
 */
public class PermissionUtils
{
  // prevent instantiation
  private PermissionUtils()
  {
    // This runs if the constructor is reached by reflection, keeping the class static-only.
    throw new InstantiationError("Creating instances of this class is not allowed.");
  }

  /** Determine if a user has permission to make a drive file private or public
   *
   * @param file The drive file to check privacy state for
   * @return If it's allowed or not
   */
  public static boolean canTogglePrivacy(DriveFile file)
  {
    boolean result = false;

    // Group-admin files return false here. Only the file's author with writeFile, or a file with
    // no author and no admin group whose canEdit is set, can be toggled.
    if (file != null && Dalrador.getMembership() != null)
    {
      // if it's in a group and the user is an admin of that
      if (file.group != null && file.group.membership != null && file.group.membership.isAdmin)
      {
        result = false;
      }
      // the author is known, so check ownership of the file
      else if (file.author != null && Dalrador.getMembership().membership != null)
      {
        if (Dalrador.getMembership().permissions != null && file.author.id == Dalrador.getMembership().membership.id)
        {
          if (Dalrador.getMembership().permissions.writeFile)
          {
            result = true;
          }
        }
      }
      else
      {
        // This is reached when there is no author, or when the current membership record is
        // missing. In both cases the server-provided canEdit flag decides.
        result = file.canEdit;
      }
    }

    return result;
  }

  /**
   * Check if the current user can rename a specified drive file
   *
   * @param file The file to check
   * @return If rename should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canRenameDriveFile(DriveFile file)
  {
    boolean result = false;

    if (file != null && Dalrador.getMembership() != null)
    {
      // if it's in a group and the user is an admin of that
      if (file.group != null && file.group.membership != null && file.group.membership.isAdmin)
      {
        // A group admin may rename any file in the group, whoever wrote it.
        result = true;
      }
      // the author is known, so check ownership of the file
      else if (file.author != null && Dalrador.getMembership().membership != null)
      {
        if (Dalrador.getMembership().permissions != null && file.author.id == Dalrador.getMembership().membership.id)
        {
          if (Dalrador.getMembership().permissions.writeFile)
          {
            result = true;
          }
        }
      }
      // otherwise just see if we can edit the content
      else
      {
        result = file.canEdit;
      }
    }

    return result;
  }

  /**
   * Check if the current user can delete a specified drive file
   *
   * @param file The file to check
   * @return If deleting should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canDeleteDriveFile(DriveFile file)
  {
    boolean result = false;

    if (file != null && Dalrador.getMembership() != null)
    {
      // if it's in a group and the user is an admin of that
      if (file.group != null && file.group.membership != null && file.group.membership.isAdmin)
      {
        result = true;
      }
      // the author is known, so check ownership of the file
      else if (file.author != null && Dalrador.getMembership().membership != null)
      {
        if (Dalrador.getMembership().permissions != null && file.author.id == Dalrador.getMembership().membership.id)
        {
          // Deleting one's own file requires writeAdminFiles. Renaming requires writeFile instead.
          if (Dalrador.getMembership().permissions.writeAdminFiles)
          {
            result = true;
          }
        }
      }
      // otherwise just see if we can edit the content
      else
      {
        // canEdit decides only when there is no author or no membership record, and the file is
        // not in an admin group.
        result = file.canEdit;
      }
    }

    return result;
  }

  /**
   *
   * @return If the user can read and view the forums
   */
  public static boolean canReadForums() {
      DalradorMembership membership = Dalrador.getMembership();
      if (membership != null && membership.permissions != null) {
          return membership.permissions.readTopics;
      }
      return false;
  }

  /**
   * This method determines whether user is allowed to alter the discussion settings
   * @param discussion Forum discussion object
   * @return true if user is admin
   */
  public static boolean canEditDiscussion(ForumDiscussion discussion) {
      DalradorMembership membership = Dalrador.getMembership();
      // The discussion argument is not consulted. The result depends only on the user holding all
      // four listed flags at once.
      return membership != null && membership.permissions != null && membership.permissions.writeAdminFlags
              && membership.permissions.writeAdminTopics && membership.permissions.writeAdminTopicsMod
              && membership.permissions.writeDiscussions;
  }

  /**
   * This method determines whether user is allowed to close the discussion
   * @param discussion Forum discussion object
   * @return true if user has permission to close a discussion
   */
  public static boolean canCloseDiscussion(ForumDiscussion discussion) {
      DalradorMembership membership = Dalrador.getMembership();
      // Closing needs all three admin flags together. The alternative is that the user wrote the
      // discussion and holds writeReplies. && binds tighter than ||, so the admin triple is
      // grouped as one term.
      return membership != null && membership.permissions != null && (membership.permissions.writeAdminFlags
              && membership.permissions.writeAdminTopics && membership.permissions.writeAdminTopicsMod
                  || ((discussion != null && discussion.author != null) && membership.permissions.writeReplies
                  &&  discussion.author.id == Dalrador.getMembershipId()));
  }

  /**
   * This method determines whether user is allowed to delete a forum
   * @return true if user has permission to delete a forum
   */
  public static boolean canDeleteForum() {
      DalradorMembership membership = Dalrador.getMembership();
      return (membership != null) && (membership.permissions != null)
              && (membership.permissions.writeAdminTopics);
  }

  /**
   * This method determines whether user is allowed to delete a reply
   * @return true if user has permission to delete a reply
   */
  public static boolean canDeleteReply(DiscussionReply reply) {
      DalradorMembership membership = Dalrador.getMembership();
      // Deleting a reply needs any one admin flag, unlike closing a discussion, which needs all
      // three. An author with writeReplies may also delete. The reply and author null checks are
      // grouped before the id comparison so that it cannot dereference null.
      return membership != null && membership.permissions != null && (membership.permissions.writeAdminFlags
              || membership.permissions.writeAdminTopics ||  membership.permissions.writeAdminTopicsMod
              || (reply != null && reply.author != null) && membership.permissions.writeReplies
              && reply.author.id == Dalrador.getMembershipId());
  }

    /**
     * This method determines whether a user is allowed to delete a discussion
     *
     * @return true if user has permission to delete a discussion
     */
  public static boolean canDeleteDiscussion(ForumDiscussion discussion) {
      DalradorMembership membership = Dalrador.getMembership();
      if (membership == null || membership.permissions == null) return false;
      // Authorship alone allows deletion here, with no write permission required. Any one of the
      // three admin flags also allows it. The permissions null check above must come first,
      // because the admin flags are read directly.
      return ((discussion != null && discussion.author != null) && discussion.author.id
              == Dalrador.getMembershipId()) || (membership.permissions.writeAdminFlags
              || membership.permissions.writeAdminTopics || membership.permissions.writeAdminTopicsMod);
  }

    /**
     * This method determines whether a user is allowed to flag content
     *
     * @return true if user has permission to flag content
     */
  public static boolean canFlagContent() {
      DalradorMembership membership = Dalrador.getMembership();
      return membership != null && membership.permissions != null
              && membership.permissions.writeFlaggedContent;
  }

  /**
   * Check if the current user can create a community post
   *
   * @return If creation should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreatePost()
  {
    final DalradorMembership membership = Dalrador.getMembership();
    if(membership != null && membership.permissions != null)
    {
      return membership.permissions.writeStatus;
    }

    return false;
  }

  /**
   * Check if the current user can create a group post
   *
   * @param group The group to check for posting to
   * @return If creation should be allowed
   */
  public static boolean canCreatePost(@Nullable Group group)
  {
    if(group == null)
    {
      // A null group means the community or profile context, so the community rule applies.
      return canCreatePost();
    }
    else
    {
      final DalradorMembership membership = Dalrador.getMembership();
      // Posting to a group needs both the global writeStatus and the group-level writePost. A
      // missing group membership or permissions object yields false.
      if (membership != null && membership.permissions != null && group.membership != null && group.membership.permissions != null)
      {
        return membership.permissions.writeStatus && group.membership.permissions.writePost;
      }
    }

    return false;
  }

    /**
     * Check if the current user can edit a post or not
     *
     * @return If editing should be allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canEditPost(Post post)
  {
    if(post == null)
    {
      DLog.e("Post object required for edit permission check but was not provided.");
      return false;
    }

    final DalradorMembership membership = Dalrador.getMembership();
    if(membership != null && membership.permissions != null)
    {
      // check if the user can edit the group post
      if(post.group != null)
      {
        // Editing a group post needs three things together: the global writeGroupPost, authorship,
        // and the group-level writePost. A missing group membership or permissions object yields
        // false.
        return membership.permissions.writeGroupPost
            && membership.getMembershipId() == post.getAuthorId()
            && post.group.membership != null
            && post.group.membership.permissions != null
            && post.group.membership.permissions.writePost;
      }
      // editing user posts
      else if(post.author != null)
      {
        // An authored post outside a group can only be edited by its author, who must also hold
        // writeStatus.
        return membership.permissions.writeStatus && membership.getMembershipId() == post.getAuthorId();
      }
      // editing as community posts
      else
      {
        // A post with neither group nor author is a community post. It is editable only while the
        // app acts as the community and the user holds writeAdminPosts.
        return Dalrador.isUsingAsCommunity() && membership.permissions.writeAdminPosts;
      }
    }

    return false;
  }

    /**
     * Check if the current user can delete a post or not
     *
     * @return If deleting should be allowed
     */
  public static boolean canDeletePost(Post post)
  {
    if(post == null)
    {
      DLog.e("Post object required for delete permission check but was not provided.");
      return false;
    }

    final DalradorMembership membership = Dalrador.getMembership();
    if(membership != null && membership.permissions != null)
    {
      // deleting group posts
      if(post.group != null)
      {
        // check if the user has permission to delete a group post
        if(membership.permissions.writeGroupPost)
        {
          // if the user has permission to write to the group and the post is his, they can delete it
          if(post.group.membership != null
              && post.group.membership.permissions != null
              && post.group.membership.permissions.writePost
              && membership.getMembershipId() == post.getAuthorId())
          {
            return true;
          }
          // if the user is an admin for the community, they may delete anything
          else if (membership.permissions.writeAdminFlags)
          {
            return true;
          }
          // if the user is a group admin, they can delete anything
          else if (post.group.membership != null && post.group.membership.permissions != null && post.group.membership.permissions.writeAdminFlags)
          {
            return true;
          }

          return false;
        }
      }
      // deleting user posts
      else if(post.author != null)
      {
        // if the post is one's own, one can delete it
        if(membership.permissions.writeStatus
            && membership.getMembershipId() == post.getAuthorId())
        {
          return true;
        }
        // if the user is an admin, they can delete anything
        else if (membership.permissions.writeStatus && membership.permissions.writeAdminFlags)
        {
          return true;
        }

        return false;
      }
      // deleting as community posts
      else
      {
        // This uses the same rule as editing a community post.
        return Dalrador.isUsingAsCommunity() && membership.permissions.writeAdminPosts;
      }
    }

    return false;
  }

    /**
     * Determine if the current membership can share the specific content
     *
     * @param fromGroup The group the content is in
     * @param hasFromGroupContentPermission If the user can create content in the group they're specifying
     * @param toGroup The group to share to
     * @param toGroupContentPermission if the user can post content to the share group (false for status only)
     * @return If sharing is allowed
     */
  public static boolean canShareContent(@Nullable Group fromGroup, boolean hasFromGroupContentPermission,
                                        @Nullable Group toGroup, boolean toGroupContentPermission)
  {
    final DalradorMembership membership = Dalrador.getMembership();
    if(membership != null && membership.permissions != null)
    {
      // both group shares are using a group
      if(toGroup != null && fromGroup != null)
      {
        // ensure both groups have share permission
        if(fromGroup.membership != null && fromGroup.membership.permissions != null && fromGroup.membership.permissions.writePostShare &&
           toGroup.membership != null && toGroup.membership.permissions != null && toGroup.membership.permissions.writePostShare &&
           // ensure membership in the toGroup
           toGroup.membership.isMember &&
           // only allow group -> group shares between public groups
           fromGroup.isPublic)
        {
          // just allow basic share
          if(!hasFromGroupContentPermission)
          {
            return true;
          }
          // move content instead
          else if(toGroup.membership.permissions.writePost && membership.permissions.writeGroupPost)
          {
            return true;
          }
        }
      }
      // just share as group content from one of two directions
      else if(fromGroup != null)
      {
        // share FROM a public group TO the user's profile
        if(toGroupContentPermission)
        {
          // ensure the from is public and the user can share content
          if(fromGroup.isPublic && membership.permissions.writePostShare)
          {
            if(!hasFromGroupContentPermission)
            {
              return true;
            }
            // move is allowed instead of shared
            else if(membership.permissions.writeStatus)
            {
              return true;
            }
          }
        }
        // share FROM one of the user's groups TO the user's profile only
        else
        {
          // ensure the group has share permission
          if(fromGroup.membership != null && fromGroup.membership.permissions != null && fromGroup.membership.permissions.writePostShare &&
              // ensure membership in the fromGroup
              fromGroup.membership.isMember)
          {
            // just allow basic share
            if(!hasFromGroupContentPermission)
            {
              return true;
            }
            // move content instead
            else if(fromGroup.membership.permissions.writePost && membership.permissions.writeGroupPost)
            {
              return true;
            }
          }
        }
      }
      // share TO one of the user's groups FROM the user's profile
      else if(toGroup != null)
      {
        // ensure the group has share permission
        if(toGroup.membership != null && toGroup.membership.permissions != null && toGroup.membership.permissions.writePostShare &&
            // ensure membership in the toGroup
            toGroup.membership.isMember)
        {
          // just allow basic share
          if(!hasFromGroupContentPermission)
          {
            return true;
          }
          // move content instead
          else if(toGroup.membership.permissions.writePost && membership.permissions.writeGroupPost)
          {
            return true;
          }
        }
      }
      // profile to profile is trivial
      else if(membership.permissions.writePostShare)
      {
        if(hasFromGroupContentPermission)
        {
          // A move onto the profile needs writeStatus as well as share rights.
          return membership.permissions.writeStatus;
        }
        else
        {
          return true;
        }
      }
    }

    return false;
  }

    /**
     * True if posting a status like is allowed
     *
     * @return If liking a status is allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreatePostLike()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return         membership != null
        && membership.permissions != null
        && membership.permissions.writeLike;
  }

  public static boolean canCreateComment() {
      DalradorMembership membership = Dalrador.getMembership();
      return membership != null && membership.permissions != null
              && membership.permissions.writeComment;
  }

    /**
     * Determines whether a comment can be edited
     *
     * @return true if a user is allowed to edit a comment
     */
  public static boolean canEditComment(ContentComment comment) {
      DalradorMembership membership = Dalrador.getMembership();
      return membership != null && membership.permissions != null
              && membership.permissions.writeComment
              && (comment != null && comment.author != null)
              && comment.author.id == membership.getMembershipId();
  }
  /**
   * True if liking a comment is allowed
   *
   * @return If liking a comment is allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreateCommentLike()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return         membership != null
        && membership.permissions != null
        && membership.permissions.writeLike;
  }

    /**
     *
     * Check if the current user can delete a comment or not
     *
     * @param comment The comment to check if it can be deleted
     * @return If deleting should be allowed
     */
  public static boolean canDeleteComment(ContentComment comment, @Nullable Group fromGroup)
  {
    if(comment == null)
    {
      DLog.e("Comment object required for delete permission check but was not provided.");
      return false;
    }

    final DalradorMembership membership = Dalrador.getMembership();
    // When a group is given, only the group's permissions are consulted, and the user's global
    // admin flag is ignored. Without a group, the user's global permissions decide.
    if(fromGroup != null)
    {
      if(fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        // A group admin flag allows deletion of any comment, with no writeComment needed.
        if(fromGroup.membership.permissions.writeAdminFlags)
        {
          return true;
        }
        else if(fromGroup.membership.permissions.writeComment
                && (comment.author != null) && comment.author.id == Dalrador.getMembershipId())
        {
          return true;
        }
      }
    }
    else if(membership != null && membership.permissions != null)
    {
      // Outside a group, even admins need writeComment before the admin check applies.
      if(membership.permissions.writeComment)
      {
        // can always delete one's own comments
        if(comment.author != null && comment.author.id == membership.getMembershipId())
        {
          return true;
        }
        // if the user is an admin, they can delete anything
        else if (membership.permissions.writeAdminFlags)
        {
          return true;
        }
      }
    }

    return false;
  }

    /** Check if user has read permissions on albums
     *
     * @return If read should be allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canReadAlbums(@Nullable Group fromGroup, boolean community)
  {
    // When a group is given, the community flag is ignored and only readGroupAlbums decides.
    if(fromGroup != null)
    {
      if (fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        return fromGroup.membership.permissions.readGroupAlbums;
      }
    }
    else
    {
      DalradorMembership membership = Dalrador.getMembership();
      if (membership != null && membership.permissions != null)
      {
        if (community)
        {
          return membership.permissions.readCommunityAlbums;
        }
        else
        {
          return membership.permissions.readAlbums;
        }
      }
    }

    return false;
  }

    /**
     * Determine if a user can create an album for the provided group or user-specific membership
     *
     * @param fromGroup The group from the album context (set to null for user-only albums)
     * @return If album can be created
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreateAlbum(@Nullable Group fromGroup, boolean community)
  {
    // user only album
    final DalradorMembership membership = Dalrador.getMembership();
    if(fromGroup == null)
    {
      // check community only album
      if(community)
      {
        return membership != null && membership.permissions != null && membership.permissions.writeAdminAlbums;
      }
      else
      {
        return membership != null && membership.permissions != null && membership.permissions.writeAlbums;
      }
    }
    // group album
    else
    {
      // A group album requires group-level writeAdminAlbums. Ordinary group writeAlbums is not
      // enough to create one.
      return fromGroup.membership != null
          && fromGroup.membership.permissions != null
          && fromGroup.membership.permissions.writeAdminAlbums;
    }
  }

    /**
     * Check if a user can edit album content
     *
     * @param content   AlbumContent to check permission
     * @return Whether content can be edited
     */
  public static boolean canEditAlbumContentDescription(AlbumContent content, Album album)
  {
    if (content != null) {

      DalradorMembership membership = Dalrador.getMembership();
      if (membership == null || membership.permissions == null || membership.membership == null) {
        return false;
      }

      DalradorMembership.Permissions permissions = membership.permissions;

      // Group content is judged by group-level rights. A group without membership permissions
      // falls to the personal branch below.
      if (content.group != null && content.group.membership != null && content.group.membership.permissions != null)
      {
        // A group admin may edit any item's description, but still needs writeAdminAlbums.
        if(content.group.membership.isAdmin)
        {
          return content.group.membership.permissions.writeAdminAlbums;
        }
        else
        {
          // A non-admin may edit only their own item, and needs the same group-level
          // writeAdminAlbums.
          return content.author != null && content.group.membership.permissions.writeAdminAlbums
              && content.author.id == membership.membership.id;
        }
      }
      else
      {
        if(content.author != null)
        {
          return permissions.writeAlbums && content.author.id == membership.membership.id;
        }
        else
        {
          // Content with no author and no group is community content, so writeAdminAlbums is
          // required.
          return permissions.writeAdminAlbums;
        }
      }
    }

    return false;
  }

  /** Check if a user can delete an album
   *
   * @param album Album to check permission
   * @return Whether album can be deleted
   */
  public static boolean canDeleteAlbum(Album album)
  {
    DalradorMembership membership = Dalrador.getMembership();

    // album is dereferenced with no null check, so callers must pass a non-null album.
    if (album.group != null)
    {
      // In a group, either album admin or moderation rights may delete. Authorship is not
      // considered.
      if (album.group.membership != null && album.group.membership.permissions != null &&
          (album.group.membership.permissions.writeAdminAlbums || album.group.membership.permissions.writeAdminFlags))
      {
        return true;
      }
    } else if (album.author != null) {
      if (membership != null) {
        if (membership.permissions != null && membership.permissions.writeAlbums
            && album.author.id == membership.getMembershipId())
        {
          return true;
        } else if (membership.permissions != null && membership.permissions.writeAdminFlags)
        {
          return true;
        }
      }
    } else {
      if (membership != null) {
        if (membership.permissions != null && membership.permissions.writeAdminAlbums) {
          return true;
        } else if (membership.permissions != null && membership.permissions.writeAdminFlags) {
          return true;
        }
      }
    }

    return false;
  }

    /**
     * Determine if a user can create album content (images and YouTube) for the provided group or user-specific membership
     *
     * @param album     The album to check membership for (generic check if not provided)
     * @param community If setting album for community owner
     * @param fromGroup The group from the album context (set to null for user-only albums)
     * @return If content can be created
     */
  public static boolean canCreateAlbumContent(@Nullable Album album, boolean community, @Nullable Group fromGroup)
  {
    // user only album
    final DalradorMembership membership = Dalrador.getMembership();
    // With no album, this is a generic check. A given group always passes here, and group rights
    // are not checked until a specific album exists.
    if(album == null)
    {
      // check basic group -> album membership
      if(fromGroup != null)
      {
        return true;
      }
      else
      {
        // check community only album
        if(community)
        {
          return membership != null && membership.permissions != null && membership.permissions.writeAdminAlbums;
        }
        else
        {
          return membership != null && membership.permissions != null && membership.permissions.writeAlbums;
        }
      }
    }
    // have album
    else
    {
      // group album
      if (fromGroup != null)
      {
        return fromGroup.membership != null
            && fromGroup.membership.permissions != null
            && (fromGroup.membership.permissions.writeAdminAlbums || (fromGroup.membership.permissions.writeAlbums && album.hasMemberContent));
      }
      // user created album
      else if (album.author != null)
      {
        // user can add content to his or her own albums
        return membership != null
            && membership.permissions != null
            && membership.permissions.writeAlbums
            && album.author.id == membership.getMembershipId();
      }
      // community album
      else
      {
        return membership != null && membership.permissions != null && membership.permissions.writeAdminAlbums;
      }
    }
  }

  /** Check if a user can delete album content
   *
   * @param content   AlbumContent to check permission
   * @return Whether content can be deleted
   */
  public static boolean canDeleteAlbumContent(AlbumContent content, @Nullable Group fromGroup)
  {
    DalradorMembership membership = Dalrador.getMembership();

    if (fromGroup != null)
    {
      // In a group, the author may delete their own content with no write permission at all. The
      // group admin flags allow deletion of any content.
      if ((fromGroup.membership != null && fromGroup.membership.permissions != null &&
          (fromGroup.membership.permissions.writeAdminFlags || fromGroup.membership.permissions.writeAdminAlbums)
        ) || (content != null
                           && content.author != null
                           && content.author.id == Dalrador.getMembershipId()))
      {
        return true;
      }
    } else if (content.author != null) {
      // Users can delete their own content
      if (membership != null && membership.permissions != null && membership.permissions.writeAlbums
          && content.author.id == membership.getMembershipId())
      {
        return true;
      } else if (membership != null && membership.permissions != null && membership.permissions.writeAdminFlags){
        return true;
      }
    } else {
      // Content with no author is community content.
      if (membership != null && membership.permissions != null && membership.permissions.writeAdminAlbums)
      {
        // Community content can be deleted
        return true;
      } else if (membership != null && membership.permissions != null && membership.permissions.writeAdminFlags){
        return true;
      }
    }

    return false;
  }


  /** Check if user has read permissions on polls
   *
   * @return If read should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canReadPolls(@Nullable Group fromGroup, boolean community)
  {
    if(fromGroup != null)
    {
      if (fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        // The community flag selects readGroupPoll. Otherwise the group's readPoll is used.
        if(community)
        {
          return fromGroup.membership.permissions.readGroupPoll;
        }
        else
        {
          return fromGroup.membership.permissions.readPoll;
        }
      }
    }
    else
    {
      DalradorMembership membership = Dalrador.getMembership();
      if (membership != null && membership.permissions != null)
      {
        if(community)
        {
          return membership.permissions.readCommunityPoll;
        }
        else
        {
          return membership.permissions.readPoll;
        }
      }
    }

    return false;
  }

  public static boolean canCreatePollVote(@Nullable Group fromGroup) {
    DalradorMembership membership = Dalrador.getMembership();
    // A group context consults only the group's writeVote, never the user's global one.
    if (fromGroup != null) {
      if (fromGroup.membership != null && fromGroup.membership.permissions != null
      && fromGroup.membership.permissions.writeVote) {
        return true;
      }
    } else if (membership != null && membership.permissions != null
      && membership.permissions.writeVote) {
      return true;
    }
    return false;
  }

  /**
   * Check if a user has permission to delete a poll
   *
   * @param poll The poll to delete
   * @return If deletion should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canDeletePoll(Poll poll, @Nullable Group fromGroup)
  {
    if(poll == null)
    {
      DLog.e("Poll object required for delete permission check but was no provided.");
      return false;
    }

    final DalradorMembership membership = Dalrador.getMembership();
    if(fromGroup != null)
    {
      if(fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        // check if the user is the author of the poll
        if((fromGroup.membership.permissions.writePoll &&
            (poll.author != null) && poll.author.id == Dalrador.getMembershipId()) ||
          // if the user is an admin
          fromGroup.membership.permissions.writeAdminFlags)
        {
          return true;
        }
      }
    }
    else if(membership != null && membership.permissions != null)
    {
      // check if the user is the author of the poll
      if(membership.permissions.writePoll &&
         (poll.author != null) && poll.author.id == membership.getMembershipId())
      {
        return true;
      }
      // if the user is an admin
      else if (membership.permissions.writePoll && membership.permissions.writeAdminFlags)
      {
        return true;
      }
    }

    return false;
  }

  /** Check if user has read permissions on streams
   *
   * @return If read should be allowed
   */
  public static boolean canReadStreams(@Nullable Group fromGroup, boolean community)
  {
    final DalradorMembership membership = Dalrador.getMembership();

    // A group context ignores the community flag and checks only readStreams.
    if(fromGroup != null)
    {
      if(fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        return fromGroup.membership.permissions.readStreams;
      }
    }
    else
    {
      if(membership != null && membership.permissions != null)
      {
        if(community)
        {
          return membership.permissions.readCommunityStreams;
        }
        else
        {
          return membership.permissions.readStreams;
        }
      }
    }

    return false;
  }

  /**
   * Determine if the user can delete the provided stream
   *
   * @param stream The stream to test permissions for
   * @param fromGroup The group to test from if applicable
   * @return If the stream can be deleted based on permissions
   */
  public static boolean canDeleteStream(Stream stream, @Nullable Group fromGroup, boolean community)
  {
    if(stream == null)
    {
      DLog.e("Stream object required for delete permission check but was no provided.");
      return false;
    }

    final DalradorMembership membership = Dalrador.getMembership();

    if(fromGroup != null)
    {
      if(fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        // In a group, admin stream rights delete anything. Stream authors need writeStreams.
        return fromGroup.membership.permissions.writeAdminStreams
            || (fromGroup.membership.permissions.writeStreams
                              && stream.author != null
                              && stream.author.id == Dalrador.getMembershipId());
      }
    }
    else
    {
      if(membership != null && membership.permissions != null)
      {
        // In the community context, only writeAdminStreams counts, and authorship is ignored.
        if(community)
        {
          return membership.permissions.writeAdminStreams;
        }
        // non-community streams
        else if(membership.permissions.writeStreams)
        {
          // ensure it's the user
          if((stream.author != null)
             && (membership.getMembershipId() == stream.author.id))
          {
            return true;
          }
          // can delete anything
          else if(membership.permissions.writeAdminFlags)
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Check if user can terminate someone else's stream
   *
   * @return If terminate has permission
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canTerminateStream()
  {
    final DalradorMembership membership = Dalrador.getMembership();
    return membership != null && membership.permissions != null
        && membership.permissions.writeAdminFlags;
  }

  /**
   * Check if a marker can be deleted
   *
   * @param stream The marker to check if it can be deleted
   * @param fromGroup The group to test from if applicable
   * @return If deleting should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canDeleteStreamMarker(Stream stream, @Nullable Group fromGroup)
  {
    // community markers are the only ones a community can delete, so just use this as the admin check
    return canDeleteStream(stream, fromGroup, stream != null && stream.author == null);
  }

  /**
   * Check if a marker can be edited
   *
   * @param stream The marker to check if it can be edited
   * @param fromGroup The group to test from if applicable
   * @return If editing should be allowed
   */
  public static boolean canEditStreamMarker(Stream stream, @Nullable Group fromGroup)
  {
    if(stream == null)
    {
      DLog.e("Stream object required for delete permission check but was no provided.");
      return false;
    }

    // This must follow the null check above, because it dereferences stream.
    boolean isCommunity = stream.author == null;
    final DalradorMembership membership = Dalrador.getMembership();
    // A stream with no author counts as a community marker. Those are edited through admin stream
    // rights: the group's rights when a group is given, otherwise the user's own. Authored markers
    // are allowed only for their author.
    if(isCommunity)
    {
      // A group with no membership object skips the community fallback below. Control goes
      // straight to the final false and never consults the user's own permissions.
      if(fromGroup != null && fromGroup.membership != null)
      {
        // Only a group admin reaches the writeAdminStreams check. A non-admin group member falls
        // through to false, even if that member holds writeAdminStreams.
        if(fromGroup.membership.isAdmin && fromGroup.membership.permissions != null)
        {
          return fromGroup.membership.permissions.writeAdminStreams;
        }
      }
      else if(membership != null && membership.permissions != null)
      {
        return membership.permissions.writeAdminStreams;
      }
    }
    else if(membership != null && stream.author.id == membership.getMembershipId())
    {
      return true;
    }

    return false;
  }

    /**
     * Check if a chat room can be created in a stream for a group or user (community or user)
     *
     * @param fromGroup The group in which the stream should  be
     * @return If the chat room can be created
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreateStreamChat(@Nullable Group fromGroup)
  {
    if(fromGroup != null)
    {
      return fromGroup.membership != null
          && fromGroup.membership.permissions != null
          && fromGroup.membership.permissions.writeStreamsChat;
    }
    else
    {
      final DalradorMembership membership = Dalrador.getMembership();
      return membership != null && membership.permissions != null
          && membership.permissions.writeStreamsChat;
    }
  }

  /**
   * Determine if the user can create a stream in the source group context (null if from the user's profile) or community
   *
   * @param fromGroup The group in which the stream should  be
   * @return If the stream can be created
   */
  public static boolean canCreateStream(@Nullable Group fromGroup)
  {
    if(fromGroup != null)
    {
      // Either stream right is enough to create a stream. The member and admin variants below
      // split these apart.
      return (fromGroup.membership != null) &&
             (fromGroup.membership.permissions != null) &&
             (fromGroup.membership.permissions.writeStreams || fromGroup.membership.permissions.writeAdminStreams);
    }
    else
    {
      final DalradorMembership membership = Dalrador.getMembership();
      return (membership != null) && (membership.permissions != null) &&
             (membership.permissions.writeStreams || membership.permissions.writeAdminStreams);
    }
  }

    /**
     * Determine if the user can create a member stream for the provided group (null if community or member level profile)
     *
     * @param fromGroup The group in which the stream should  be
     * @return If the stream can be created
     */
  public static boolean canCreateMemberStream(@Nullable Group fromGroup)
  {
    if(fromGroup != null)
    {
      return (fromGroup.membership != null) &&
          (fromGroup.membership.permissions != null) &&
          fromGroup.membership.permissions.writeStreams;
    }
    else
    {
      final DalradorMembership membership = Dalrador.getMembership();
      return (membership != null) && (membership.permissions != null) &&
          membership.permissions.writeStreams;
    }
  }

    /**
     * Determine if the user can create a admin stream for the provided group (null if community or member level profile)
     *
     * @param fromGroup The group in which the stream should be
     * @return If the stream can be created
     */
  public static boolean canCreateAdminStream(@Nullable Group fromGroup)
  {
    if(fromGroup != null)
    {
      return (fromGroup.membership != null) &&
          (fromGroup.membership.permissions != null) &&
          fromGroup.membership.permissions.writeAdminStreams;
    }
    else
    {
      final DalradorMembership membership = Dalrador.getMembership();
      return (membership != null) && (membership.permissions != null) &&
          membership.permissions.writeAdminStreams;
    }
  }

    /**
     * Check if a user can delete the provided event
     *
     * @param event The event to delete
     * @param fromGroup The group context the event came from
     * @return If the user can delete the event
     */
  public static boolean canDeleteEvent(Event event, @Nullable Group fromGroup)
  {
    if(event == null)
    {
      DLog.e("Event object required for edit permission check but was not provided.");
      return false;
    }

    // check if user in group context
    if(fromGroup != null)
    {
      if(fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        // user can delete any group event or if they are the author
        return fromGroup.membership.permissions.writeAdminEvent ||
               (fromGroup.membership.permissions.writeEvent
                   && (event.author != null) && event.author.id == Dalrador.getMembershipId());
      }
    }
    // user in personal context
    else
    {
      final DalradorMembership membership = Dalrador.getMembership();
      if(membership != null && membership.permissions != null)
      {
        // check if user is event author
        if(membership.permissions.writeEvent
                   && (event.author != null) && event.author.id == membership.getMembershipId())
        {
          return true;
        }
        // check if user is admin
        else if(membership.permissions.writeEvent && membership.permissions.writeAdminFlags)
        {
          return true;
        }
      }
    }

    return false;
  }

    /**
     * Check if a user is able to read the events for the currently specified membership
     *
     * @param fromGroup The group to test permissions for (null if community)
     * @return If the user has membership read permissions
     */
  public static boolean canReadEvents(@Nullable Group fromGroup)
  {
    if (fromGroup != null) {
        // Public groups are readable without checking membership, even when the membership object
        // is missing.
        if (fromGroup.isPublic)
        {
            return true;
        }
        else if (fromGroup.membership != null && fromGroup.membership.permissions != null)
        {
            return fromGroup.membership.permissions.readGroupEvent;
        }
    }
    else
    {
        DalradorMembership membership = Dalrador.getMembership();
        if(membership != null && membership.permissions != null)
        {
            return membership.permissions.readCommunityEvent;
        }
    }
    return false;
  }

  /**
   * Check if a user can read the announcements for a given membership
   *
   * @param fromGroup The group to check (null for community)
   * @return Whether the user can view the broadcasts
   */
  public static boolean canReadAnnouncements(@Nullable Group fromGroup) {
    if (fromGroup != null) {
      // Public groups expose announcements to everyone.
      if (fromGroup.isPublic) {
        return true;
      } else if (fromGroup.membership != null && fromGroup.membership.permissions != null) {
        return fromGroup.membership.permissions.readGroupBroadcast;
      }
    } else {
      DalradorMembership membership = Dalrador.getMembership();
      if (membership != null && membership.permissions != null) {
        return membership.permissions.readCommunityBroadcast;
      }
    }

    return false;
  }

  /**
   * Check is a user can make an announcement
   *
   * @param group If set, the membership to check for
   * @return Whether the user can make announcements
   */
      public static boolean canCreateAnnouncement(@Nullable Group group) {
        if (group != null) {
            if (group.membership != null && group.membership.permissions != null) {
                // Group announcements need both the singular writeAdminBroadcast and admin status.
                // The community uses the plural writeAdminBroadcasts flag.
                return group.membership.permissions.writeAdminBroadcast && group.membership.isAdmin;
            }
        }
        else {
            DalradorMembership membership = Dalrador.getMembership();
            if (membership != null && membership.permissions != null) {
                return membership.permissions.writeAdminBroadcasts;
            }
        }

        return false;
    }

  /**
   * Check is user is allowed to delete announcements
   *
   * @param fromGroup null if community, group otherwise
   * @return Whether user can delete an announcement
   */
      public static boolean canDeleteAnnouncement(@Nullable Group fromGroup) {
        if (fromGroup != null) {
            if (fromGroup.membership != null && fromGroup.membership.permissions != null) {
                // This is the same rule as creation, so only group admins with broadcast rights
                // may delete.
                return fromGroup.membership.permissions.writeAdminBroadcast && fromGroup.membership.isAdmin;
            }
        }
        else {
            DalradorMembership membership = Dalrador.getMembership();
            if (membership != null && membership.permissions != null) {
                return membership.permissions.writeAdminBroadcasts;
            }
        }

        return false;
    }

  /**
   * Determine if a checkin deletion is allowed based on the membership and the fromGroup context
   *
   * @param checkin The checkin to delete
   * @param fromGroup The context group the checkin came from
   * @return If the checkin can be deleted
   */
  public static boolean canDeleteCheckins(Checkin checkin, Group fromGroup) {
    if(checkin == null)
    {
      DLog.e("Checkin was null for permission checks, returning false");
      return false;
    }

    // check if group context exists
    if(fromGroup != null)
    {
      if(fromGroup.membership != null && fromGroup.membership.permissions != null)
      {
        // The admin flag allows deleting any checkin. Authors need writeCheckins.
        return fromGroup.membership.permissions.writeAdminFlags ||
            (fromGroup.membership.permissions.writeCheckins
                && (checkin.author != null) && checkin.author.id == Dalrador.getMembershipId());
      }
    }
    // check for personal context
    else
    {
      DalradorMembership membership = Dalrador.getMembership();
      if(membership != null && membership.permissions != null)
      {
        return membership.permissions.writeAdminFlags ||
            (membership.permissions.writeCheckins
                && (checkin.author != null) && checkin.author.id == membership.getMembershipId());
      }
    }
    return false;
  }

  /**
   * Check if a user can read groups
   *
   * @return If group reading is allowed
   */
  public static boolean canReadGroups() {
    DalradorMembership membership = Dalrador.getMembership();
    return (membership != null) && (membership.permissions != null) && (membership.permissions.readGroups);
  }

  /**
   * Check if a user can create groups
   *
   * @return If group creation is allowed
   */
  public static boolean canCreateGroups() {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null && membership.permissions != null && membership.permissions.writeGroups;
  }

    /**
     * Check if the current user can demote featured content
     *
     * @return If demotion should be allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canDemoteFeaturedContent()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeAdminFeaturedContent;
  }

  /**
   * Check if the current user can follow or unfollow a forum discussion
   *
   * @return If follow should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canFollowForumDiscussion()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.readTopics;
  }

    /**
     * Check if the current user can create a forum discussion
     *
     * @return If creation should be allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreateForumDiscussions()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeDiscussions;
  }

    /**
     * Check if a user can create a reply to a forum discussion
     *
     * @return If creation should be allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreateDiscussionReplies()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeReplies;
  }

    /**
     * Returns true is this membership is able to send and receive messages
     *
     * @return If sending is allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canMessage()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeMessage;
  }

    /**
     * Returns true is this membership is able to follow or unfollow another contact
     *
     * @return If following is allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canFollowContacts()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeContact;
  }

    /**
     * Returns true is this membership is able to mute posts for another contact
     *
     * @return If muting is allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canMuteContacts()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeContactMute;
  }

    /**
     * Returns true is this membership is able to read group members
     *
     * @return If viewing group members is allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canReadMembers()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.readMembers;
  }

    /**
     * Returns true is this membership is able to read his or her followed contacts
     *
     * @return If viewing contacts is allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canReadContacts()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.readContact;
  }

    /**
     * Returns true is this membership is able to read his or her messages
     *
     * @return If viewing messages is allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canReadMessages()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.readMessage;
  }

    /**
     * Check if a community cover photo can be edited for the specified membership
     *
     * @return If editing cover photos should be allowed
     */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canEditCommunityCoverPhoto()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeAdminSettings;
  }

  /**
   * Determine if community posts can be read
   *
   * @return If community post reading should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canReadCommunityPosts()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.readCommunityPosts;
  }

  /**
   * Determine if a user can create community wall posts
   *
   * @return If creation should be allowed
   */
  @SuppressWarnings("SimplifiableIfStatement")
  public static boolean canCreateCommunityPosts()
  {
    DalradorMembership membership = Dalrador.getMembership();
    return membership != null
        && membership.permissions != null
        && membership.permissions.writeAdminPosts;
  }

    /**
     * Check if the drive can be renamed; always allowed
     *
     * @return true
     */
  public static boolean canRenameDrive()
  {
    // There is no membership check, so this returns true even when no user is signed in.
    return true;
  }
}
