/*
 * Draws an arc chart with two arcs, one for time and one for progress capped at 100, with the
 * order number below the centre and the progress percent above it. Each constructor stores its
 * values and then calls initView, which creates the chart, builds the data list and then
 * configures rendering. onSizeChanged passes the view size to the chart, and render hands drawing
 * to it. The data list is built once, inside initView.
 */
package com.dalteto.transport.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalteto.transport.R;
import com.dalteto.transport.lib.xclCharts.chart.ArcLineChart;
import com.dalteto.transport.lib.xclCharts.chart.ArcLineData;
import com.dalteto.transport.lib.xclCharts.renderer.XEnum;
import com.dalteto.transport.utils.LoggerUtils;

import java.util.LinkedList;

/**
 * 时间与进度的弧线图
 */
public class ArcLineChartView extends DemoView{
	private ArcLineChart chart;
	private LinkedList<ArcLineData> chartData = new LinkedList<ArcLineData>();
	
	/**
	 * Defaults used by the XML constructors, which never set these values: an empty time label and
	 * both arcs at 100.
	 */
	private String time = "";
	private double per_time = 100;
	private double per_progress = 100;
	
	/**
	 * Left null by the XML constructors, so the bottom label falls back to "无任务单".
	 */
	private String order_num;
	private Context context;

	public ArcLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public ArcLineChartView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public ArcLineChartView(Context context,String time , double per_time ,double per_progress,String order_num) {
		super(context);
		this.context = context;
		this.time = time;
		this.per_time = per_time;
		this.per_progress = per_progress;
		this.order_num = order_num;
		// initView must come after the field assignments because chartDataSet reads time, per_time
		// and per_progress.
		initView();
	}
	
	public void initView(){
		chart = new ArcLineChart(context);
		chart.setBarInnerMargin(0.05f); //内半径与外半径，取值  0-1之间
		chartDataSet(); 	//数据设置
		chartRender();		//饼图设置
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		// The chart's drawing range follows the view's current width and height each time the size
		// changes.
		chart.setChartRange(w, h);
	}
	
	private void chartDataSet()
	{		
		ArcLineData timeData = new ArcLineData("", time, per_time, Color.rgb(0xF8, 0xCB, 0x16));
		chartData.add(timeData);
		// Example: per_progress 150 draws an arc of 100, while 0 or a negative value adds a
		// transparent arc of 1, so the list still holds two entries.
		if(per_progress > 0){
			// 进度最多显示到100
			ArcLineData progressData = new ArcLineData("", "", per_progress>100?100:per_progress, Color.rgb(0xCC, 0x1E, 0x15));
			chartData.add(progressData);
		}else{
			// 无进度时使用透明的占位数据
			ArcLineData progressData = new ArcLineData("", "", 1, Color.argb(0, 255, 255, 255));
			chartData.add(progressData);
		}
	}
	
	private void chartRender() 
	{
		// An exception here is only logged, which can leave the chart partly configured.
		try {
			//位置设置
			int[] ltrb = this.getPieDefaultSpadding(); 
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			
			// 设置绘图区背景颜色
			chart.setApplyBackgroundColor(true);
			chart.setBackgroundColor(Color.WHITE);
			
			// 标签显示(框)设置
			chart.getPlotLegend().show();
			
			chart.setDataSource(chartData); //数据源
			
			chart.setLabelOffsetX(20); 
			
			addAttrInfo();
		} catch (Exception e) {
			LoggerUtils.e(e.toString());
		}
	}
	
	private void addAttrInfo(){
		Paint orderNumPaint = new Paint();
		orderNumPaint.setColor(Color.rgb(0x0F, 0x0F, 0x0F));
		orderNumPaint.setTextAlign(Paint.Align.CENTER);
		orderNumPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.main_chart_center_text_little));
		orderNumPaint.setAntiAlias(true);
		chart.getPlotAttrInfo().addAttributeInfo(XEnum.Location.BOTTOM, 
				TextUtils.isEmpty(order_num) ? "无任务单" :( "单号："+order_num), 0.2f, orderNumPaint);
		
		Paint percentPaint = new Paint();
		percentPaint.setColor(Color.rgb(0x0F, 0x0F, 0x0F));
		percentPaint.setTextAlign(Paint.Align.CENTER);
		percentPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.main_chart_center_text_big));
		percentPaint.setAntiAlias(true);
		// The percent label uses the uncapped double, so 150 prints as "150.0%".
		chart.getPlotAttrInfo().addAttributeInfo(XEnum.Location.TOP, 
				(""+per_progress)+"%", 0, percentPaint);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Drawing errors are logged instead of being thrown out of render.
			chart.render(canvas);
		} catch (Exception e) {
			LoggerUtils.e(e.toString());
		}
	}

}
