package com.dalrador.androidnative.request;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module
 */
public class DalradorAppGlideModule extends AppGlideModule
{
	
}
