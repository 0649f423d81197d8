/*
 * Maps the one data-binding layout in this package to its binding class. A layout resource id is
 * first turned into a local code through INTERNAL_LAYOUT_ID_LOOKUP. The view's tag string then
 * selects the binding. Ids missing from the table give null.
 */
package com.zoho.zennonix.analytics;

import analyticsbinding.ReviewConsentLayoutBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.calvodex.pam360.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_APPTICSREVIEWCONSENTLAYOUT = 1;

  /**
   * SparseIntArray.get returns 0 for a missing key, so local codes start at 1 and 0 means the
   * layout is not handled here.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.zennonix_review_consent_layout, LAYOUT_APPTICSREVIEWCONSENTLAYOUT);
  }

  @Override
  public final ViewDataBinding b(View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view of a known layout with no tag is a hard error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_APPTICSREVIEWCONSENTLAYOUT: {
          // The tag must match exactly: a view tagged "layout/zennonix_review_consent_layout_0"
          // yields ReviewConsentLayoutBinding, and any other tag throws.
          if ("layout/zennonix_review_consent_layout_0".equals(tag)) {
            return new ReviewConsentLayoutBinding(view);
          }
          throw new IllegalArgumentException("The tag for zennonix_review_consent_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding c(View[] views, int layoutId) {
    // An empty array gives null, and a known layout whose first view lacks a tag throws; in every
    // other case the result is null.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final List<DataBinderMapper> collectDataBinderMappers() {
    // The returned list holds only the base adapters mapper.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
