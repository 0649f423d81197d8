/*
 * Resolves the seven feedback-screen layouts to their binding classes, choosing between portrait
 * and landscape bindings where a layout has both. A layout resource id is first turned into a
 * local code, 1 to 7, through INTERNAL_LAYOUT_ID_LOOKUP. The view's tag, which names the resource
 * folder and layout, then selects the binding class. An id outside the table gives null, and a
 * known id with a missing or unexpected tag throws.
 */
package com.zoho.zennonix.feedback;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.calvodex.pam360.R;

import java.util.ArrayList;
import java.util.List;

import feedbackbinding.AttachmentItemBinding;
import feedbackbinding.AttachmentItemLandBinding;
import feedbackbinding.FeedbackActivityBinding;
import feedbackbinding.FeedbackActivityLandBinding;
import feedbackbinding.FeedbackDiagnosticsBinding;
import feedbackbinding.ImageAnnotationBinding;
import feedbackbinding.LogListHeadingItemBinding;
import feedbackbinding.LogListItemBinding;
import feedbackbinding.MailSpinnerLayoutBinding;
import feedbackbinding.MailSpinnerLayoutLandBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYAPPTICSFEEDBACKACTIVITY = 1;

  private static final int LAYOUT_ACTIVITYAPPTICSFEEDBACKDIAGNOSTICS = 2;

  private static final int LAYOUT_ACTIVITYAPPTICSIMAGEANNOTATION = 3;

  private static final int LAYOUT_LOGLISTHEADINGITEM = 4;

  private static final int LAYOUT_LOGLISTITEM = 5;

  private static final int LAYOUT_ZAATTACHMENTITEM = 6;

  private static final int LAYOUT_ZAMAILSPINNERLAYOUT = 7;

  /**
   * Sized for the seven entries put below; each local code must be unique and non-zero, because
   * get returns 0 for an absent key.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    // Each resource id has one local code even when portrait and landscape variants exist; the tag
    // separates the variants later.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_zennonix_feedback_activity, LAYOUT_ACTIVITYAPPTICSFEEDBACKACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_zennonix_feedback_diagnostics, LAYOUT_ACTIVITYAPPTICSFEEDBACKDIAGNOSTICS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_zennonix_image_annotation, LAYOUT_ACTIVITYAPPTICSIMAGEANNOTATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.log_list_heading_item, LAYOUT_LOGLISTHEADINGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.log_list_item, LAYOUT_LOGLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.za_attachment_item, LAYOUT_ZAATTACHMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.za_mail_spinner_layout, LAYOUT_ZAMAILSPINNERLAYOUT);
  }

  @Override
  public final ViewDataBinding b(View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Tags are read only after the id is known to belong here, so untagged views of other
      // layouts pass through to null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAPPTICSFEEDBACKACTIVITY: {
          // Both variants share one resource id, so the folder prefix in the tag decides:
          // "layout-land/activity_zennonix_feedback_activity_0" gives FeedbackActivityLandBinding
          // and "layout/activity_zennonix_feedback_activity_0" gives FeedbackActivityBinding.
          if ("layout-land/activity_zennonix_feedback_activity_0".equals(tag)) {
            return new FeedbackActivityLandBinding(view);
          }
          if ("layout/activity_zennonix_feedback_activity_0".equals(tag)) {
            return new FeedbackActivityBinding(view);
          }
          throw new IllegalArgumentException("The tag for activity_zennonix_feedback_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPTICSFEEDBACKDIAGNOSTICS: {
          // This layout has only a portrait variant here, so a "layout-land/" tag for it would
          // throw.
          if ("layout/activity_zennonix_feedback_diagnostics_0".equals(tag)) {
            return new FeedbackDiagnosticsBinding(view);
          }
          throw new IllegalArgumentException("The tag for activity_zennonix_feedback_diagnostics is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPTICSIMAGEANNOTATION: {
          if ("layout/activity_zennonix_image_annotation_0".equals(tag)) {
            return new ImageAnnotationBinding(view);
          }
          throw new IllegalArgumentException("The tag for activity_zennonix_image_annotation is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGLISTHEADINGITEM: {
          if ("layout/log_list_heading_item_0".equals(tag)) {
            return new LogListHeadingItemBinding(view);
          }
          throw new IllegalArgumentException("The tag for log_list_heading_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGLISTITEM: {
          if ("layout/log_list_item_0".equals(tag)) {
            return new LogListItemBinding(view);
          }
          throw new IllegalArgumentException("The tag for log_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ZAATTACHMENTITEM: {
          // The portrait check comes first here, unlike the feedback activity case; because the
          // matches are exact, the order does not change which binding is returned.
          if ("layout/za_attachment_item_0".equals(tag)) {
            return new AttachmentItemBinding(view);
          }
          if ("layout-land/za_attachment_item_0".equals(tag)) {
            return new AttachmentItemLandBinding(view);
          }
          throw new IllegalArgumentException("The tag for za_attachment_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ZAMAILSPINNERLAYOUT: {
          // A view tagged "layout-land/za_mail_spinner_layout_0" misses this check and falls
          // through to MailSpinnerLayoutLandBinding below.
          if ("layout/za_mail_spinner_layout_0".equals(tag)) {
            return new MailSpinnerLayoutBinding(view);
          }
          if ("layout-land/za_mail_spinner_layout_0".equals(tag)) {
            return new MailSpinnerLayoutLandBinding(view);
          }
          throw new IllegalArgumentException("The tag for za_mail_spinner_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding c(View[] views, int layoutId) {
    // For multi-view inflation only views[0] is tested for a tag; with an empty array or after the
    // check, null is returned.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout id with an untagged first view throws instead of returning null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final List<DataBinderMapper> collectDataBinderMappers() {
    // The list holds a single base adapters mapper, matching the capacity of 1.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
