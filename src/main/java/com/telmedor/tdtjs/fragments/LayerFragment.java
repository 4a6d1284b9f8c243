/*
 * Builds the map layer panel and wires its buttons to the map renderer, point cluster manager and
 * flag holder `g` owned by the host MainActivity. The 2D, 3D and raster buttons form one exclusive
 * group: each click first resets all three through clearSelect, then marks itself and reconfigures
 * the renderer. 2D and 3D show the vector basic map with its style sheet, and differ only in
 * building display. Raster swaps the basic map for six user WMTS tile layers. The three thematic
 * buttons toggle independently, each writing its own flag in `g`, after which setThematicLayerVis
 * rebuilds the clustered point data from all three flags.
 */
package com.telmedor.tdtjs.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Vector2D;
import com.ellaza.mapdal.NaviCoreUtil;

import java.util.ArrayList;

public class LayerFragment extends Fragment {

	/**
	 * Host activity, cast in initialize. Every handler reaches the renderer, `g` and the cluster
	 * manager through it, so the host must be a MainActivity or the cast throws
	 * ClassCastException.
	 */
	private MainActivity act;
	private ImageButton imageButton2d,imageButton3d,imageButtonRaster,imageButtonGA,imageButtonSL,imageButtonYZ;
	private LinearLayout linearLayoutcluster;

	/**
	 * Returns null, with no view, when there is no container. Otherwise it inflates without
	 * attaching, since the framework adds the returned view itself, and wires the buttons before
	 * returning.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = null;
		if (container == null) {
			return null;
		}
		LayoutInflater lf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = lf.inflate(R.layout.fragment_layer, container, false);
		initialize(layout);
		return layout;
	}
	
	/**
	 * Runs once per inflated view: looks up the buttons, sets their start state and installs all
	 * click handlers.
	 */
	protected void initialize(final View v) {
		imageButton2d = (ImageButton) v.findViewById(R.id.imageButton2d);
		imageButton3d = (ImageButton) v.findViewById(R.id.imageButton3d);
		imageButtonRaster = (ImageButton) v.findViewById(R.id.imageButtonRaster);
		imageButtonGA = (ImageButton) v.findViewById(R.id.imageButtonGA);// 专题图层
		imageButtonSL = (ImageButton) v.findViewById(R.id.imageButtonSL);// 专题图层
		imageButtonYZ = (ImageButton) v.findViewById(R.id.imageButtonYZ);// 专题图层
		linearLayoutcluster =(LinearLayout) v.findViewById(R.id.linearLayoutcluster);
		act = (MainActivity) getActivity();
		// Base-map buttons use Integer tags 1/0, while thematic buttons use the String tags
		// "1"/"0". The two kinds are never compared with each other.
		imageButton3d.setTag(1);
		imageButton3d.setSelected(true);
		// This only sets the visual state. The thematic flags in `g` and the cluster data are
		// untouched until a thematic button is clicked.
		imageButtonGA.setSelected(true);//默认选中状态
		imageButtonSL.setSelected(true);
		imageButtonYZ.setSelected(true);
		
		// With clusterLoad false the thematic row is hidden, so its handlers stay installed but
		// cannot be reached.
		if(!act.clusterLoad)
		{
			linearLayoutcluster.setVisibility(View.GONE);
		}
		// A tag of "1" means on: a click turns it off by setting "0", clearing the selection and
		// clearing the flag. Any other tag switches it on.
		imageButtonGA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.getTag().equals("1")) {
					v.setSelected(true);
					v.setTag("1");
					act.g.thematicLayerGA = true;
				} else {
					v.setSelected(false);
					v.setTag("0");
					act.g.thematicLayerGA = false;
				}
				// Recomputes the whole thematic set from all three flags rather than adding or
				// removing just this layer.
				setThematicLayerVis();//设置哪些专题图显示
			}
		});
		// Same toggle pattern as above, driving thematicLayerSL.
		imageButtonSL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.getTag().equals("1")) {
					v.setSelected(true);
					v.setTag("1");
					act.g.thematicLayerSL = true;
				} else {
					v.setSelected(false);
					v.setTag("0");
					act.g.thematicLayerSL = false;
				}
				setThematicLayerVis();//设置哪些专题图显示
			}
		});
		// Same toggle pattern, driving thematicLayerYZ.
		imageButtonYZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.getTag().equals("1")) {
					v.setSelected(true);
					v.setTag("1");
					act.g.thematicLayerYZ = true;
				} else {
					v.setSelected(false);
					v.setTag("0");
					act.g.thematicLayerYZ = false;
				}
				setThematicLayerVis();//设置哪些专题图显示
			}
		});
		// Vector 2D: turns off satellite and all six WMTS slots, turns the basic map back on and
		// loads the style sheet with buildings off.
		imageButton2d.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSelect();
				v.setTag(1);
				v.setSelected(true);
				act.mRenderer.enableSatelliteMap(false);
				act.mRenderer.enableBasicMap(true);

				// Cached tiles are dropped only for slots 1 and 2. Slots 3–6 are just disabled.
				act.mRenderer.clearUserWmtsLayerCache(1);
				act.mRenderer.clearUserWmtsLayerCache(2);
				act.mRenderer.enableUserWmtsLayer(1, false);
				act.mRenderer.enableUserWmtsLayer(2, false);
				act.mRenderer.enableUserWmtsLayer(3, false);
				act.mRenderer.enableUserWmtsLayer(4, false);
				act.mRenderer.enableUserWmtsLayer(5, false);
				act.mRenderer.enableUserWmtsLayer(6, false);
				act.mRenderer.loadStyleSheet(NaviCoreUtil.buildPathInPacket("map3_style_sheet.json"));
				act.mRenderer.enableBuilding(false);
			}
		});
		// Identical to the 2D handler except for the final enableBuilding(true), which is the only
		// difference between the two modes.
		imageButton3d.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSelect();
				v.setTag(1);
				v.setSelected(true);

				act.mRenderer.enableSatelliteMap(false);
				act.mRenderer.enableBasicMap(true);

				act.mRenderer.clearUserWmtsLayerCache(1);
				act.mRenderer.clearUserWmtsLayerCache(2);
				act.mRenderer.enableUserWmtsLayer(1, false);
				act.mRenderer.enableUserWmtsLayer(2, false);
				act.mRenderer.enableUserWmtsLayer(3, false);
				act.mRenderer.enableUserWmtsLayer(4, false);
				act.mRenderer.enableUserWmtsLayer(5, false);
				act.mRenderer.enableUserWmtsLayer(6, false);
				act.mRenderer.loadStyleSheet(NaviCoreUtil.buildPathInPacket("map3_style_sheet.json"));
				act.mRenderer.enableBuilding(true);
			}
		});
		// Raster mode configures six WMTS slots, enables them all, and only then turns the basic
		// map off, so the tile layers replace the vector base.
		imageButtonRaster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.mRenderer.enableSatelliteMap(false);

				// 清除缓存
				act.mRenderer.clearUserWmtsLayerCache(1);
				act.mRenderer.clearUserWmtsLayerCache(2);

				clearSelect();
				v.setTag(1);
				v.setSelected(true);

				// 天地图影像层
				MapRenderer.UserWmtsLayerParam s_wmtsParamTianditu_img = new MapRenderer.UserWmtsLayerParam();
				s_wmtsParamTianditu_img.isGCJ02 = false;
				s_wmtsParamTianditu_img.urlFormat = "http://%s/img_c/wmts?service=wmts&request=GetTile&version=1.0.0&LAYER=img&style=default&tileMatrixSet=c&TileMatrix=%d&TileRow=%d&TileCol=%d&format=tiles";
				s_wmtsParamTianditu_img.hosts = "t1.tianditu.com;t2.tianditu.com;t3.tianditu.com;t4.tianditu.com;t5.tianditu.com;t6.tianditu.com";
				s_wmtsParamTianditu_img.tileArgSequence = "lyx";
				s_wmtsParamTianditu_img.projection = 2;
				// Opaque imagery layers use candidateLevelMaxDiff 2, and the transparent
				// annotation layers below use 0.
				s_wmtsParamTianditu_img.candidateLevelMaxDiff = 2;
				// Data exists at levels 2 through 18. cacheLiftHour 4320 is 4320 / 24 = 180 days.
				s_wmtsParamTianditu_img.levelsWithData = new Vector2D(2, 18);
				s_wmtsParamTianditu_img.cacheLiftHour = 4320;
				// Imagery is opaque with high-precision colour. Its annotation overlay sets both
				// false so the imagery beneath shows through.
				s_wmtsParamTianditu_img.isOpaque = true;
				s_wmtsParamTianditu_img.useHighPrecisionColor = true;
				act.mRenderer.setUserWmtsLayerParam(1, s_wmtsParamTianditu_img);

				// 天地图注记层
				MapRenderer.UserWmtsLayerParam s_wmtsParamTianditu_annot = new MapRenderer.UserWmtsLayerParam();
				s_wmtsParamTianditu_annot.isGCJ02 = false;
				s_wmtsParamTianditu_annot.urlFormat = "http://%s/cia_c/wmts?service=wmts&request=GetTile&version=1.0.0&LAYER=cia&style=default&tileMatrixSet=c&TileMatrix=%d&TileRow=%d&TileCol=%d&format=tiles";
				s_wmtsParamTianditu_annot.hosts = "t1.tianditu.com;t2.tianditu.com;t3.tianditu.com;t4.tianditu.com;t5.tianditu.com;t6.tianditu.com";
				s_wmtsParamTianditu_annot.tileArgSequence = "lyx";
				s_wmtsParamTianditu_annot.projection = 2;
				s_wmtsParamTianditu_annot.candidateLevelMaxDiff = 0;
				s_wmtsParamTianditu_annot.levelsWithData = new Vector2D(2, 18);
				s_wmtsParamTianditu_annot.cacheLiftHour = 4320;
				s_wmtsParamTianditu_annot.isOpaque = false;
				s_wmtsParamTianditu_annot.useHighPrecisionColor = false;
				act.mRenderer.setUserWmtsLayerParam(2, s_wmtsParamTianditu_annot);

				// Slot 5 is a second imagery source on a single host, with data only at levels
				// 15–18.
				MapRenderer.UserWmtsLayerParam s_wmtsParamJiangsu_img = new MapRenderer.UserWmtsLayerParam();
				s_wmtsParamJiangsu_img.isGCJ02 = false;
				s_wmtsParamJiangsu_img.urlFormat = "http://%s/serviceaccess/wmts/JSRaster?service=wmts&request=gettile&version=1.0.0&layer=0&style=default&tilematrixset=jsvector&tilematrix=%d&tilerow=%d&tilecol=%d";
				s_wmtsParamJiangsu_img.hosts = "203.0.113.10";
				s_wmtsParamJiangsu_img.tileArgSequence = "lyx";
				s_wmtsParamJiangsu_img.projection = 2;
				s_wmtsParamJiangsu_img.candidateLevelMaxDiff = 2;
				s_wmtsParamJiangsu_img.levelsWithData = new Vector2D(15, 18);
				s_wmtsParamJiangsu_img.cacheLiftHour = 4320;
				s_wmtsParamJiangsu_img.isOpaque = true;
				s_wmtsParamJiangsu_img.useHighPrecisionColor = true;
				act.mRenderer.setUserWmtsLayerParam(5, s_wmtsParamJiangsu_img);

				// Slot 6 is the annotation counterpart of slot 5 over the same 15–18 range.
				MapRenderer.UserWmtsLayerParam s_wmtsParamJiangsu_annot = new MapRenderer.UserWmtsLayerParam();
				s_wmtsParamJiangsu_annot.isGCJ02 = false;
				s_wmtsParamJiangsu_annot.urlFormat = "http://%s/serviceaccess/wmts/JSRasterZJ?service=wmts&request=gettile&version=1.0.0&layer=0&style=default&tilematrixset=jsvector&tilematrix=%d&tilerow=%d&tilecol=%d";
				s_wmtsParamJiangsu_annot.hosts = "203.0.113.10";
				s_wmtsParamJiangsu_annot.tileArgSequence = "lyx";
				s_wmtsParamJiangsu_annot.projection = 2;
				s_wmtsParamJiangsu_annot.candidateLevelMaxDiff = 0;
				s_wmtsParamJiangsu_annot.levelsWithData = new Vector2D(15, 18);
				s_wmtsParamJiangsu_annot.cacheLiftHour = 4320;
				s_wmtsParamJiangsu_annot.isOpaque = false;
				s_wmtsParamJiangsu_annot.useHighPrecisionColor = false;
				act.mRenderer.setUserWmtsLayerParam(6, s_wmtsParamJiangsu_annot);

				// Slots 3 and 4 use the same source family at levels 7–14. Together with slots 5
				// and 6 this covers 7–18 in two bands, while slots 1 and 2 span 2–18.
				MapRenderer.UserWmtsLayerParam s_wmtsParamJiangsu0714_img = new MapRenderer.UserWmtsLayerParam();
				s_wmtsParamJiangsu0714_img.isGCJ02 = false;
				s_wmtsParamJiangsu0714_img.urlFormat = "http://%s/serviceaccess/wmts/JSRaster7_14?service=wmts&request=gettile&version=1.0.0&layer=0&style=default&tilematrixset=jsvector&tilematrix=%d&tilerow=%d&tilecol=%d";
				s_wmtsParamJiangsu0714_img.hosts = "203.0.113.10";
				s_wmtsParamJiangsu0714_img.tileArgSequence = "lyx";
				s_wmtsParamJiangsu0714_img.projection = 2;
				s_wmtsParamJiangsu0714_img.candidateLevelMaxDiff = 2;
				s_wmtsParamJiangsu0714_img.levelsWithData = new Vector2D(7, 14);
				s_wmtsParamJiangsu0714_img.cacheLiftHour = 4320;
				s_wmtsParamJiangsu0714_img.isOpaque = true;
				s_wmtsParamJiangsu0714_img.useHighPrecisionColor = true;
				act.mRenderer.setUserWmtsLayerParam(3, s_wmtsParamJiangsu0714_img);

				MapRenderer.UserWmtsLayerParam s_wmtsParamJiangsu0714_annot = new MapRenderer.UserWmtsLayerParam();
				s_wmtsParamJiangsu0714_annot.isGCJ02 = false;
				s_wmtsParamJiangsu0714_annot.urlFormat = "http://%s/serviceaccess/wmts/JSRasterZJ7_14?service=wmts&request=gettile&version=1.0.0&layer=0&style=default&tilematrixset=jsvector&tilematrix=%d&tilerow=%d&tilecol=%d";
				s_wmtsParamJiangsu0714_annot.hosts = "203.0.113.10";
				s_wmtsParamJiangsu0714_annot.tileArgSequence = "lyx";
				s_wmtsParamJiangsu0714_annot.projection = 2;
				s_wmtsParamJiangsu0714_annot.candidateLevelMaxDiff = 0;
				s_wmtsParamJiangsu0714_annot.levelsWithData = new Vector2D(7, 14);
				s_wmtsParamJiangsu0714_annot.cacheLiftHour = 4320;
				s_wmtsParamJiangsu0714_annot.isOpaque = false;
				s_wmtsParamJiangsu0714_annot.useHighPrecisionColor = false;
				act.mRenderer.setUserWmtsLayerParam(4, s_wmtsParamJiangsu0714_annot);

				// Slots are enabled only after all six parameter sets are installed.
				act.mRenderer.enableUserWmtsLayer(1, true);
				act.mRenderer.enableUserWmtsLayer(2, true);
				act.mRenderer.enableUserWmtsLayer(3, true);
				act.mRenderer.enableUserWmtsLayer(4, true);
				act.mRenderer.enableUserWmtsLayer(5, true);
				act.mRenderer.enableUserWmtsLayer(6, true);
				act.mRenderer.enableBasicMap(false);
			}
		});
	}

	/**
	 * Builds keys from the enabled flags. For example, GA and YZ on gives ["公安","邮政"], which is
	 * queried with an empty second argument. With all three off it sets empty point data and runs
	 * no query.
	 */
	private void setThematicLayerVis() {
		ArrayList<String> typekey = new ArrayList<String>();
		if (act.g.thematicLayerGA)
			typekey.add("公安");
		if (act.g.thematicLayerSL)
			typekey.add("水利");
		if (act.g.thematicLayerYZ)
			typekey.add("邮政");
		if (typekey.size() == 0) {
			act.mPointClusterManager.setPointData(new ArrayList<>());
		} else {
			// clusterQueryType is set to 1 only in this branch, right before the keyed query.
			act.g.clusterQueryType = 1;
			act.mPointClusterManager.getPointDataByKey(typekey, "");
		}
	}

	/**
	 * Resets all three base-map buttons to tag 0 and unselected, so only the button marked right
	 * after the call is active. Thematic buttons are left alone.
	 */
	private void clearSelect() {
		imageButton2d.setTag(0);
		imageButton3d.setTag(0);
		imageButtonRaster.setTag(0);
		imageButton2d.setSelected(false);
		imageButton3d.setSelected(false);
		imageButtonRaster.setSelected(false);
	}
}
