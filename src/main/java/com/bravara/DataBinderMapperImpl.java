/*
 * Maps five layout resources to their data binding classes so an inflated root view can be turned
 * into the matching binding object. The static table turns each R.layout id into a small local
 * code from 1 to 5, and getDataBinder switches on that code. It builds a binding only when the
 * root view's tag equals that layout's expected tag string. getLayoutId does the reverse, from tag
 * back to layout id. collectDependencies registers the base adapters library's mapper as a
 * dependency alongside this one.
 */
package com.bravara;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.BpScanProductListFragmentBinding;
import databinding.FragmentBpIntroBinding;
import databinding.FragmentOrderModalPickingSelectionBinding;
import databinding.ItemBpListLineItemBinding;
import databinding.PickingMethodSelectionFragmentBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1, not 0, because the lookup table reports a missing key as 0; 0
   * therefore means "layout not handled here".
   */
  private static final int LAYOUT_BPSCANPRODUCTLISTFRAGMENT = 1;

  private static final int LAYOUT_FRAGMENTBPINTRO = 2;

  private static final int LAYOUT_FRAGMENTORDERMODALPICKINGSELECTION = 3;

  private static final int LAYOUT_ITEMBPLISTLINEITEM = 4;

  private static final int LAYOUT_PICKINGMETHODSELECTIONFRAGMENT = 5;

  /**
   * Filled once in the static block and only read afterwards. For example,
   * R.layout.fragment_bp_intro maps to 2, and any layout id not put here reads back as 0.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(5);

  static {
    layoutIds.put(R.layout.bp_scan_product_list_fragment, LAYOUT_BPSCANPRODUCTLISTFRAGMENT);
    layoutIds.put(R.layout.fragment_bp_intro, LAYOUT_FRAGMENTBPINTRO);
    layoutIds.put(R.layout.fragment_order_modal_picking_selection, LAYOUT_FRAGMENTORDERMODALPICKINGSELECTION);
    layoutIds.put(R.layout.item_bp_list_line_item, LAYOUT_ITEMBPLISTLINEITEM);
    layoutIds.put(R.layout.picking_method_selection_fragment, LAYOUT_PICKINGMETHODSELECTIONFRAGMENT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an unknown layout id this yields 0, so the block below is skipped and the method falls
    // through to null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names the layout it was inflated from. A missing tag is an error here
      // rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BPSCANPRODUCTLISTFRAGMENT: {
          // The tag must equal this exact string. Any other value, including a tag that is not a
          // String, throws with the received tag in the message instead of building a binding for
          // the wrong view.
          if ("layout/bp_scan_product_list_fragment_0".equals(tag)) {
            return new BpScanProductListFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bp_scan_product_list_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBPINTRO: {
          if ("layout/fragment_bp_intro_0".equals(tag)) {
            return new FragmentBpIntroBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bp_intro is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORDERMODALPICKINGSELECTION: {
          if ("layout/fragment_order_modal_picking_selection_0".equals(tag)) {
            return new FragmentOrderModalPickingSelectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_order_modal_picking_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBPLISTLINEITEM: {
          if ("layout/item_bp_list_line_item_0".equals(tag)) {
            return new ItemBpListLineItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bp_list_line_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKINGMETHODSELECTIONFRAGMENT: {
          if ("layout/picking_method_selection_fragment_0".equals(tag)) {
            return new PickingMethodSelectionFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for picking_method_selection_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any table lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a mapped layout with an untagged first view throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The reverse of the tag check in getDataBinder: the layout id a bound root's tag names, or 0 for
   * a tag not handled here.
   */
  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/bp_scan_product_list_fragment_0": return R.layout.bp_scan_product_list_fragment;
      case "layout/fragment_bp_intro_0": return R.layout.fragment_bp_intro;
      case "layout/fragment_order_modal_picking_selection_0": return R.layout.fragment_order_modal_picking_selection;
      case "layout/item_bp_list_line_item_0": return R.layout.item_bp_list_line_item;
      case "layout/picking_method_selection_fragment_0": return R.layout.picking_method_selection_fragment;
    }
    return 0;
  }

  /**
   * Only BR's "_all" (id 0) is named here; null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }
}
