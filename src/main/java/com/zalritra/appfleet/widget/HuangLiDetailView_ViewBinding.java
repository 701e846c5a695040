/*
 * Binds a HuangLiDetailView's view fields to children of a source view, looked up by resource ID,
 * and sends clicks on eleven of those children to the target's single onClick(View). The
 * constructor fills every field. It also keeps a private untyped reference to each clickable view,
 * so that unbind can later detach that view's listener. unbind then nulls the target's fields and
 * those references. Construction comes first, and unbind can succeed only once: a second call
 * finds target already cleared and throws.
 */
package com.zalritra.appfleet.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalritra.appfleet.R;

public class HuangLiDetailView_ViewBinding implements Unbinder {
  /**
   * The object whose fields are filled. unbind sets it to null, and that null also serves as the
   * already-unbound marker.
   */
  private HuangLiDetailView target;

  /**
   * Each clickable view is held here as well as in the target's typed field, because unbind nulls
   * the target's fields before it detaches the listeners and still needs a reference to each view.
   */
  private View viewAlmanacJiRiQuery;

  private View viewTaiShen;

  private View viewChongSha;

  private View viewYi;

  private View viewJi;

  private View viewHuangDao;

  private View viewXingXiu;

  private View viewWuXing;

  private View viewPengZu;

  private View viewShiChenJiXiong;

  private View viewLiteratureExplain;

  /**
   * Uses the target itself as the root for every lookup, for when the bound view also holds its
   * own layout children.
   */
  @UiThread
  public HuangLiDetailView_ViewBinding(HuangLiDetailView target) {
    this(target, target);
  }

  /**
   * Every lookup is required. If an ID is missing from source, or the view found is not the
   * expected class, ButterKnife's Utils throws, and the quoted description names the field (and
   * method) so the message points at the failing binding.
   */
  @UiThread
  public HuangLiDetailView_ViewBinding(final HuangLiDetailView target, View source) {
    this.target = target;

    // A reused temporary for each clickable view. The view is found once as a plain View and then
    // cast for the typed field. The same instance gets the listener and is stored in the matching
    // private field.
    View view;
    target.mAlmanacDetailContainer = Utils.findRequiredViewAsType(source, R.id.almanac_detail_container, "field 'mAlmanacDetailContainer'", LinearLayout.class);
    target.mTvAlmanacDay = Utils.findRequiredViewAsType(source, R.id.tv_almanac_day, "field 'mTvAlmanacDay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.huangli_jiri_query, "field 'mAlmanacJiRiQuery' and method 'onClick'");
    // The two-step find-then-cast keeps an untyped reference for the listener and for unbind; here
    // the typed field is a MaskableImageView.
    target.mAlmanacJiRiQuery = Utils.castView(view, R.id.huangli_jiri_query, "field 'mAlmanacJiRiQuery'", MaskableImageView.class);
    viewAlmanacJiRiQuery = view;
    // DebouncingOnClickListener shares one enabled flag across its instances, so a rapid second
    // tap on any bound view before the first is handled is dropped. doClick passes on the clicked
    // view, letting the target's one onClick tell the rows apart by ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mAlmanacLunarText = Utils.findRequiredViewAsType(source, R.id.huangli_lunar_text, "field 'mAlmanacLunarText'", TextView.class);
    target.mAlmanacExtraText = Utils.findRequiredViewAsType(source, R.id.huangli_extra_text, "field 'mAlmanacExtraText'", TextView.class);
    // The same find, cast, remember and listen steps repeat for each clickable row. The title and
    // value TextViews beside each row are plain typed lookups with no listener.
    view = Utils.findRequiredView(source, R.id.ll_taishen, "field 'mLlTaiShen' and method 'onClick'");
    target.mLlTaiShen = Utils.castView(view, R.id.ll_taishen, "field 'mLlTaiShen'", LinearLayout.class);
    viewTaiShen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvTaiShenTitle = Utils.findRequiredViewAsType(source, R.id.tv_taishen_title, "field 'mTvTaiShenTitle'", TextView.class);
    target.mTvTaiShen = Utils.findRequiredViewAsType(source, R.id.tv_taishen, "field 'mTvTaiShen'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_chongsha, "field 'mLlChongSha' and method 'onClick'");
    target.mLlChongSha = Utils.castView(view, R.id.ll_chongsha, "field 'mLlChongSha'", LinearLayout.class);
    viewChongSha = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvChongShaTitle = Utils.findRequiredViewAsType(source, R.id.tv_chongsha_title, "field 'mTvChongShaTitle'", TextView.class);
    target.mTvChongSha = Utils.findRequiredViewAsType(source, R.id.tv_chongsha, "field 'mTvChongSha'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_yi, "field 'mLlYi' and method 'onClick'");
    target.mLlYi = Utils.castView(view, R.id.ll_yi, "field 'mLlYi'", LinearLayout.class);
    viewYi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvYiTitle = Utils.findRequiredViewAsType(source, R.id.tv_yi_title, "field 'mTvYiTitle'", TextView.class);
    target.mTvYi = Utils.findRequiredViewAsType(source, R.id.tv_yi, "field 'mTvYi'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_ji, "field 'mLlJi' and method 'onClick'");
    target.mLlJi = Utils.castView(view, R.id.ll_ji, "field 'mLlJi'", LinearLayout.class);
    viewJi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvJiTitle = Utils.findRequiredViewAsType(source, R.id.tv_ji_title, "field 'mTvJiTitle'", TextView.class);
    target.mTvJi = Utils.findRequiredViewAsType(source, R.id.tv_ji, "field 'mTvJi'", TextView.class);
    // Icon and text pairs that are only found and typed. They get no listener and no private
    // reference, so unbind only nulls them on the target.
    target.mIvXi = Utils.findRequiredViewAsType(source, R.id.iv_xi, "field 'mIvXi'", ImageView.class);
    target.mTvXi = Utils.findRequiredViewAsType(source, R.id.tv_xi, "field 'mTvXi'", TextView.class);
    target.mIvCai = Utils.findRequiredViewAsType(source, R.id.iv_cai, "field 'mIvCai'", ImageView.class);
    target.mTvCai = Utils.findRequiredViewAsType(source, R.id.tv_cai, "field 'mTvCai'", TextView.class);
    target.mIvGui = Utils.findRequiredViewAsType(source, R.id.iv_gui, "field 'mIvGui'", ImageView.class);
    target.mTvGui = Utils.findRequiredViewAsType(source, R.id.tv_gui, "field 'mTvGui'", TextView.class);
    target.mIvFu = Utils.findRequiredViewAsType(source, R.id.iv_fu, "field 'mIvFu'", ImageView.class);
    target.mTvFu = Utils.findRequiredViewAsType(source, R.id.tv_fu, "field 'mTvFu'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_huangdao, "field 'mLlHuangDao' and method 'onClick'");
    target.mLlHuangDao = Utils.castView(view, R.id.ll_huangdao, "field 'mLlHuangDao'", LinearLayout.class);
    viewHuangDao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvHuangDaoTitle = Utils.findRequiredViewAsType(source, R.id.tv_huangdao_title, "field 'mTvHuangDaoTitle'", TextView.class);
    target.mTvHuangDao = Utils.findRequiredViewAsType(source, R.id.tv_huangdao, "field 'mTvHuangDao'", TextView.class);
    // Each of these rows binds a third TextView besides its title and value.
    target.mTvHuangDaoSix = Utils.findRequiredViewAsType(source, R.id.tv_huangdao_six, "field 'mTvHuangDaoSix'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_xingxiu, "field 'mLlXingXiu' and method 'onClick'");
    target.mLlXingXiu = Utils.castView(view, R.id.ll_xingxiu, "field 'mLlXingXiu'", LinearLayout.class);
    viewXingXiu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvXingXiuTitle = Utils.findRequiredViewAsType(source, R.id.tv_xingxiu_title, "field 'mTvXingXiuTitle'", TextView.class);
    target.mTvXingXiu = Utils.findRequiredViewAsType(source, R.id.tv_xingxiu, "field 'mTvXingXiu'", TextView.class);
    target.mTvXingXiuSix = Utils.findRequiredViewAsType(source, R.id.tv_xingxiu_six, "field 'mTvXingXiuSix'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_wuxing, "field 'mLlWuXing' and method 'onClick'");
    target.mLlWuXing = Utils.castView(view, R.id.ll_wuxing, "field 'mLlWuXing'", LinearLayout.class);
    viewWuXing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvWuXingTitle = Utils.findRequiredViewAsType(source, R.id.tv_wuxing_title, "field 'mTvWuXingTitle'", TextView.class);
    target.mTvWuXing = Utils.findRequiredViewAsType(source, R.id.tv_wuxing, "field 'mTvWuXing'", TextView.class);
    target.mTvWuXingSix = Utils.findRequiredViewAsType(source, R.id.tv_wuxing_six, "field 'mTvWuXingSix'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_pengzu, "field 'mLlPengZu' and method 'onClick'");
    target.mLlPengZu = Utils.castView(view, R.id.ll_pengzu, "field 'mLlPengZu'", LinearLayout.class);
    viewPengZu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvPengZuTitle = Utils.findRequiredViewAsType(source, R.id.tv_pengzu_title, "field 'mTvPengZuTitle'", TextView.class);
    target.mTvPengZu = Utils.findRequiredViewAsType(source, R.id.tv_pengzu, "field 'mTvPengZu'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_shichen_jixiong, "field 'mLlShiChenJiXiong' and method 'onClick'");
    target.mLlShiChenJiXiong = Utils.castView(view, R.id.ll_shichen_jixiong, "field 'mLlShiChenJiXiong'", LinearLayout.class);
    viewShiChenJiXiong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvJiXiongTitle = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_title, "field 'mTvJiXiongTitle'", TextView.class);
    // Twelve numbered TextViews, each bound under its own ID from tv_jixiong_1 to tv_jixiong_12.
    // Adding another needs a new field, a lookup here and a matching null line in unbind.
    target.mIvJiXiong = Utils.findRequiredViewAsType(source, R.id.iv_jixiong, "field 'mIvJiXiong'", ImageView.class);
    target.mTvJiXiong1 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_1, "field 'mTvJiXiong1'", TextView.class);
    target.mTvJiXiong2 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_2, "field 'mTvJiXiong2'", TextView.class);
    target.mTvJiXiong3 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_3, "field 'mTvJiXiong3'", TextView.class);
    target.mTvJiXiong4 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_4, "field 'mTvJiXiong4'", TextView.class);
    target.mTvJiXiong5 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_5, "field 'mTvJiXiong5'", TextView.class);
    target.mTvJiXiong6 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_6, "field 'mTvJiXiong6'", TextView.class);
    target.mTvJiXiong7 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_7, "field 'mTvJiXiong7'", TextView.class);
    target.mTvJiXiong8 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_8, "field 'mTvJiXiong8'", TextView.class);
    target.mTvJiXiong9 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_9, "field 'mTvJiXiong9'", TextView.class);
    target.mTvJiXiong10 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_10, "field 'mTvJiXiong10'", TextView.class);
    target.mTvJiXiong11 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_11, "field 'mTvJiXiong11'", TextView.class);
    target.mTvJiXiong12 = Utils.findRequiredViewAsType(source, R.id.tv_jixiong_12, "field 'mTvJiXiong12'", TextView.class);
    // The last clickable row follows the same pattern. Its view goes into viewLiteratureExplain so
    // unbind can clear the listener.
    view = Utils.findRequiredView(source, R.id.ll_literature_explain, "field 'mLlLiteratureExplain' and method 'onClick'");
    target.mLlLiteratureExplain = Utils.castView(view, R.id.ll_literature_explain, "field 'mLlLiteratureExplain'", LinearLayout.class);
    viewLiteratureExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // If either of these final lookups throws, construction fails with the earlier fields and
    // listeners already set on the target and its views.
    target.mIvTrans = Utils.findRequiredViewAsType(source, R.id.iv_trans, "field 'mIvTrans'", ImageView.class);
    target.mTvTransTitle = Utils.findRequiredViewAsType(source, R.id.tv_trans_title, "field 'mTvTransTitle'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this version, or the target's fields and the click
   * listeners are never released.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken before this.target is cleared, so the fields can still be nulled
    // through it after the guard is reset.
    HuangLiDetailView target = this.target;
    // A repeated unbind ends here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the target's references to every bound view, in the same order as the constructor
    // assigned them.
    target.mAlmanacDetailContainer = null;
    target.mTvAlmanacDay = null;
    target.mAlmanacJiRiQuery = null;
    target.mAlmanacLunarText = null;
    target.mAlmanacExtraText = null;
    target.mLlTaiShen = null;
    target.mTvTaiShenTitle = null;
    target.mTvTaiShen = null;
    target.mLlChongSha = null;
    target.mTvChongShaTitle = null;
    target.mTvChongSha = null;
    target.mLlYi = null;
    target.mTvYiTitle = null;
    target.mTvYi = null;
    target.mLlJi = null;
    target.mTvJiTitle = null;
    target.mTvJi = null;
    target.mIvXi = null;
    target.mTvXi = null;
    target.mIvCai = null;
    target.mTvCai = null;
    target.mIvGui = null;
    target.mTvGui = null;
    target.mIvFu = null;
    target.mTvFu = null;
    target.mLlHuangDao = null;
    target.mTvHuangDaoTitle = null;
    target.mTvHuangDao = null;
    target.mTvHuangDaoSix = null;
    target.mLlXingXiu = null;
    target.mTvXingXiuTitle = null;
    target.mTvXingXiu = null;
    target.mTvXingXiuSix = null;
    target.mLlWuXing = null;
    target.mTvWuXingTitle = null;
    target.mTvWuXing = null;
    target.mTvWuXingSix = null;
    target.mLlPengZu = null;
    target.mTvPengZuTitle = null;
    target.mTvPengZu = null;
    target.mLlShiChenJiXiong = null;
    target.mTvJiXiongTitle = null;
    target.mIvJiXiong = null;
    target.mTvJiXiong1 = null;
    target.mTvJiXiong2 = null;
    target.mTvJiXiong3 = null;
    target.mTvJiXiong4 = null;
    target.mTvJiXiong5 = null;
    target.mTvJiXiong6 = null;
    target.mTvJiXiong7 = null;
    target.mTvJiXiong8 = null;
    target.mTvJiXiong9 = null;
    target.mTvJiXiong10 = null;
    target.mTvJiXiong11 = null;
    target.mTvJiXiong12 = null;
    target.mLlLiteratureExplain = null;
    target.mIvTrans = null;
    target.mTvTransTitle = null;

    // Listeners are cleared through the remembered views because the target's fields are already
    // null at this point. Each anonymous listener captures the target, so removing it stops
    // onClick from being reached after unbind and frees the view's hold on the target.
    viewAlmanacJiRiQuery.setOnClickListener(null);
    viewAlmanacJiRiQuery = null;
    viewTaiShen.setOnClickListener(null);
    viewTaiShen = null;
    viewChongSha.setOnClickListener(null);
    viewChongSha = null;
    viewYi.setOnClickListener(null);
    viewYi = null;
    viewJi.setOnClickListener(null);
    viewJi = null;
    viewHuangDao.setOnClickListener(null);
    viewHuangDao = null;
    viewXingXiu.setOnClickListener(null);
    viewXingXiu = null;
    viewWuXing.setOnClickListener(null);
    viewWuXing = null;
    viewPengZu.setOnClickListener(null);
    viewPengZu = null;
    viewShiChenJiXiong.setOnClickListener(null);
    viewShiChenJiXiong = null;
    viewLiteratureExplain.setOnClickListener(null);
    viewLiteratureExplain = null;
  }
}
