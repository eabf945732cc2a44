/*
 * One method returning the TagDetailTypes value of the implementing content.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.enums.TagDetailTypes;

public interface TagDetailContent {
    TagDetailTypes getTagDetailContentType();
}
