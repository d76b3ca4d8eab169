package com.taobao.motou.common.photo.model;

/**
 * A picture read from MediaStore.Images.
 */
public class LocalImage extends LocalPhoto {
}
