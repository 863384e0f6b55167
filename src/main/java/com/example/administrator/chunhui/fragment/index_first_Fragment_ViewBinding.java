/*
 * Looks up 61 views in an inflated layout by resource ID, stores each one into a matching field of
 * an index_first_Fragment, and clears those same fields on unbind. The constructor does every
 * lookup eagerly and stops at the first required view that is missing or has the wrong type. The
 * instance keeps a reference to the target until unbind, which may be called only once. It assigns
 * the fragment's fields directly from this package, so those fields cannot be private.
 */
package com.example.administrator.chunhui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.chunhui.R;

public class index_first_Fragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value here is the only record that the
     * bindings were already released, and unbind uses it to reject a second call.
     */
    private index_first_Fragment target;

    /**
     * source must be the root view that contains every ID below, so this must run after the layout
     * is inflated. If any lookup throws, the fields assigned before it stay set, and no Unbinder
     * exists to release them.
     */
    public index_first_Fragment_ViewBinding(index_first_Fragment target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType finds the view by ID under source and casts it to the given
        // class. It throws IllegalStateException if the view is absent or of another type, and the
        // quoted field text only names the field in that error message.
        target.ll_djrmshop1 = Utils.findRequiredViewAsType(source, R.id.ll_djrmshop1, "field 'll_djrmshop1'", LinearLayout.class);
        target.ll_djrmshop2 = Utils.findRequiredViewAsType(source, R.id.ll_djrmshop2, "field 'll_djrmshop2'", LinearLayout.class);
        target.ll_djrmshop3 = Utils.findRequiredViewAsType(source, R.id.ll_djrmshop3, "field 'll_djrmshop3'", LinearLayout.class);
        target.ll_djrmshop4 = Utils.findRequiredViewAsType(source, R.id.ll_djrmshop4, "field 'll_djrmshop4'", LinearLayout.class);
        target.ll_djrmshop5 = Utils.findRequiredViewAsType(source, R.id.ll_djrmshop5, "field 'll_djrmshop5'", LinearLayout.class);
        target.ll_djrmshop6 = Utils.findRequiredViewAsType(source, R.id.ll_djrmshop6, "field 'll_djrmshop6'", LinearLayout.class);
        // The ll_jpyxshop group follows the same pattern as ll_djrmshop: six LinearLayouts
        // numbered 1 to 6, each with its own ID. Adding a seventh needs a field on the fragment,
        // an ID in the layout, and matching lines here and in unbind.
        target.ll_jpyxshop1 = Utils.findRequiredViewAsType(source, R.id.ll_jpyxshop1, "field 'll_jpyxshop1'", LinearLayout.class);
        target.ll_jpyxshop2 = Utils.findRequiredViewAsType(source, R.id.ll_jpyxshop2, "field 'll_jpyxshop2'", LinearLayout.class);
        target.ll_jpyxshop3 = Utils.findRequiredViewAsType(source, R.id.ll_jpyxshop3, "field 'll_jpyxshop3'", LinearLayout.class);
        target.ll_jpyxshop4 = Utils.findRequiredViewAsType(source, R.id.ll_jpyxshop4, "field 'll_jpyxshop4'", LinearLayout.class);
        target.ll_jpyxshop5 = Utils.findRequiredViewAsType(source, R.id.ll_jpyxshop5, "field 'll_jpyxshop5'", LinearLayout.class);
        target.ll_jpyxshop6 = Utils.findRequiredViewAsType(source, R.id.ll_jpyxshop6, "field 'll_jpyxshop6'", LinearLayout.class);

        // Images come in two runs of six, ivimag1 to ivimag6 and ivimag1_two to ivimag6_two. The
        // same numbering and _two suffix recur in the title, content and price groups, and nothing
        // here ties views with the same number together beyond their names.
        target.ivimag1 = Utils.findRequiredViewAsType(source, R.id.ivimag1, "field 'ivimag1'", ImageView.class);
        target.ivimag2 = Utils.findRequiredViewAsType(source, R.id.ivimag2, "field 'ivimag2'", ImageView.class);
        target.ivimag3 = Utils.findRequiredViewAsType(source, R.id.ivimag3, "field 'ivimag3'", ImageView.class);
        target.ivimag4 = Utils.findRequiredViewAsType(source, R.id.ivimag4, "field 'ivimag4'", ImageView.class);
        target.ivimag5 = Utils.findRequiredViewAsType(source, R.id.ivimag5, "field 'ivimag5'", ImageView.class);
        target.ivimag6 = Utils.findRequiredViewAsType(source, R.id.ivimag6, "field 'ivimag6'", ImageView.class);
        target.ivimag1_two = Utils.findRequiredViewAsType(source, R.id.ivimag1_two, "field 'ivimag1_two'", ImageView.class);
        target.ivimag2_two = Utils.findRequiredViewAsType(source, R.id.ivimag2_two, "field 'ivimag2_two'", ImageView.class);
        target.ivimag3_two = Utils.findRequiredViewAsType(source, R.id.ivimag3_two, "field 'ivimag3_two'", ImageView.class);
        target.ivimag4_two = Utils.findRequiredViewAsType(source, R.id.ivimag4_two, "field 'ivimag4_two'", ImageView.class);
        target.ivimag5_two = Utils.findRequiredViewAsType(source, R.id.ivimag5_two, "field 'ivimag5_two'", ImageView.class);
        target.ivimag6_two = Utils.findRequiredViewAsType(source, R.id.ivimag6_two, "field 'ivimag6_two'", ImageView.class);

        // Every title, content and price view is bound as a TextView. A layout that puts one of
        // these IDs on a view that is not a TextView or a subclass fails here at bind time.
        target.tvtitle1 = Utils.findRequiredViewAsType(source, R.id.tvtitle1, "field 'tvtitle1'", TextView.class);
        target.tvtitle2 = Utils.findRequiredViewAsType(source, R.id.tvtitle2, "field 'tvtitle2'", TextView.class);
        target.tvtitle3 = Utils.findRequiredViewAsType(source, R.id.tvtitle3, "field 'tvtitle3'", TextView.class);
        target.tvtitle4 = Utils.findRequiredViewAsType(source, R.id.tvtitle4, "field 'tvtitle4'", TextView.class);
        target.tvtitle5 = Utils.findRequiredViewAsType(source, R.id.tvtitle5, "field 'tvtitle5'", TextView.class);
        target.tvtitle6 = Utils.findRequiredViewAsType(source, R.id.tvtitle6, "field 'tvtitle6'", TextView.class);
        target.tvtitle1_two = Utils.findRequiredViewAsType(source, R.id.tvtitle1_two, "field 'tvtitle1_two'", TextView.class);
        target.tvtitle2_two = Utils.findRequiredViewAsType(source, R.id.tvtitle2_two, "field 'tvtitle2_two'", TextView.class);
        target.tvtitle3_two = Utils.findRequiredViewAsType(source, R.id.tvtitle3_two, "field 'tvtitle3_two'", TextView.class);
        target.tvtitle4_two = Utils.findRequiredViewAsType(source, R.id.tvtitle4_two, "field 'tvtitle4_two'", TextView.class);
        target.tvtitle5_two = Utils.findRequiredViewAsType(source, R.id.tvtitle5_two, "field 'tvtitle5_two'", TextView.class);
        target.tvtitle6_two = Utils.findRequiredViewAsType(source, R.id.tvtitle6_two, "field 'tvtitle6_two'", TextView.class);

        // The twelve content views use the same required lookup. A missing ID such as
        // tvcontent6_two stops binding at that line, leaving the price views and ivimagetq
        // unassigned.
        target.tvcontent1 = Utils.findRequiredViewAsType(source, R.id.tvcontent1, "field 'tvcontent1'", TextView.class);
        target.tvcontent2 = Utils.findRequiredViewAsType(source, R.id.tvcontent2, "field 'tvcontent2'", TextView.class);
        target.tvcontent3 = Utils.findRequiredViewAsType(source, R.id.tvcontent3, "field 'tvcontent3'", TextView.class);
        target.tvcontent4 = Utils.findRequiredViewAsType(source, R.id.tvcontent4, "field 'tvcontent4'", TextView.class);
        target.tvcontent5 = Utils.findRequiredViewAsType(source, R.id.tvcontent5, "field 'tvcontent5'", TextView.class);
        target.tvcontent6 = Utils.findRequiredViewAsType(source, R.id.tvcontent6, "field 'tvcontent6'", TextView.class);
        target.tvcontent1_two = Utils.findRequiredViewAsType(source, R.id.tvcontent1_two, "field 'tvcontent1_two'", TextView.class);
        target.tvcontent2_two = Utils.findRequiredViewAsType(source, R.id.tvcontent2_two, "field 'tvcontent2_two'", TextView.class);
        target.tvcontent3_two = Utils.findRequiredViewAsType(source, R.id.tvcontent3_two, "field 'tvcontent3_two'", TextView.class);
        target.tvcontent4_two = Utils.findRequiredViewAsType(source, R.id.tvcontent4_two, "field 'tvcontent4_two'", TextView.class);
        target.tvcontent5_two = Utils.findRequiredViewAsType(source, R.id.tvcontent5_two, "field 'tvcontent5_two'", TextView.class);
        target.tvcontent6_two = Utils.findRequiredViewAsType(source, R.id.tvcontent6_two, "field 'tvcontent6_two'", TextView.class);

        // Only view references are stored for the twelve price views; this class sets no text,
        // formatting or listener on them.
        target.tvprice1 = Utils.findRequiredViewAsType(source, R.id.tvprice1, "field 'tvprice1'", TextView.class);
        target.tvprice2 = Utils.findRequiredViewAsType(source, R.id.tvprice2, "field 'tvprice2'", TextView.class);
        target.tvprice3 = Utils.findRequiredViewAsType(source, R.id.tvprice3, "field 'tvprice3'", TextView.class);
        target.tvprice4 = Utils.findRequiredViewAsType(source, R.id.tvprice4, "field 'tvprice4'", TextView.class);
        target.tvprice5 = Utils.findRequiredViewAsType(source, R.id.tvprice5, "field 'tvprice5'", TextView.class);
        target.tvprice6 = Utils.findRequiredViewAsType(source, R.id.tvprice6, "field 'tvprice6'", TextView.class);
        target.tvprice1_two = Utils.findRequiredViewAsType(source, R.id.tvprice1_two, "field 'tvprice1_two'", TextView.class);
        target.tvprice2_two = Utils.findRequiredViewAsType(source, R.id.tvprice2_two, "field 'tvprice2_two'", TextView.class);
        target.tvprice3_two = Utils.findRequiredViewAsType(source, R.id.tvprice3_two, "field 'tvprice3_two'", TextView.class);
        target.tvprice4_two = Utils.findRequiredViewAsType(source, R.id.tvprice4_two, "field 'tvprice4_two'", TextView.class);
        target.tvprice5_two = Utils.findRequiredViewAsType(source, R.id.tvprice5_two, "field 'tvprice5_two'", TextView.class);
        target.tvprice6_two = Utils.findRequiredViewAsType(source, R.id.tvprice6_two, "field 'tvprice6_two'", TextView.class);
        // ivimagetq is the one view outside the numbered groups and is looked up last, so it is
        // bound only if all 60 earlier lookups succeeded.
        target.ivimagetq = Utils.findRequiredViewAsType(source, R.id.ivimagetq, "field 'ivimagetq'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is copied into a local and this.target is cleared before the fields are
        // touched, so a second call sees null and throws IllegalStateException instead of
        // repeating the work.
        index_first_Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled in the same groups and order as the constructor assigned them. Every
        // field set there must also be cleared here, or that view stays referenced after unbind.
        target.ll_djrmshop1 = null;
        target.ll_djrmshop2 = null;
        target.ll_djrmshop3 = null;
        target.ll_djrmshop4 = null;
        target.ll_djrmshop5 = null;
        target.ll_djrmshop6 = null;
        target.ll_jpyxshop1 = null;
        target.ll_jpyxshop2 = null;
        target.ll_jpyxshop3 = null;
        target.ll_jpyxshop4 = null;
        target.ll_jpyxshop5 = null;
        target.ll_jpyxshop6 = null;
        target.ivimag1 = null;
        target.ivimag2 = null;
        target.ivimag3 = null;
        target.ivimag4 = null;
        target.ivimag5 = null;
        target.ivimag6 = null;
        target.ivimag1_two = null;
        target.ivimag2_two = null;
        target.ivimag3_two = null;
        target.ivimag4_two = null;
        target.ivimag5_two = null;
        target.ivimag6_two = null;

        // After unbind, fragment code that reads a title, content or price field without a null
        // check throws NullPointerException.
        target.tvtitle1 = null;
        target.tvtitle2 = null;
        target.tvtitle3 = null;
        target.tvtitle4 = null;
        target.tvtitle5 = null;
        target.tvtitle6 = null;
        target.tvtitle1_two = null;
        target.tvtitle2_two = null;
        target.tvtitle3_two = null;
        target.tvtitle4_two = null;
        target.tvtitle5_two = null;
        target.tvtitle6_two = null;

        target.tvcontent1 = null;
        target.tvcontent2 = null;
        target.tvcontent3 = null;
        target.tvcontent4 = null;
        target.tvcontent5 = null;
        target.tvcontent6 = null;
        target.tvcontent1_two = null;
        target.tvcontent2_two = null;
        target.tvcontent3_two = null;
        target.tvcontent4_two = null;
        target.tvcontent5_two = null;
        target.tvcontent6_two = null;

        target.tvprice1 = null;
        target.tvprice2 = null;
        target.tvprice3 = null;
        target.tvprice4 = null;
        target.tvprice5 = null;
        target.tvprice6 = null;
        target.tvprice1_two = null;
        target.tvprice2_two = null;
        target.tvprice3_two = null;
        target.tvprice4_two = null;
        target.tvprice5_two = null;
        target.tvprice6_two = null;

        // Clearing ivimagetq completes the full set of fields bound in the constructor.
        target.ivimagetq = null;
    }
}
