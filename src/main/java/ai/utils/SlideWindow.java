/*
 * Tests whether a rectangular window over a row-major grayscale array looks like part of a frame,
 * moving from cheap checks to costly ones. Callers set the window through the inherited rectangle
 * bounds, attach the pixel array with setArray, and then call isFrame. The corner and center
 * values read by the last test are kept in fields. Thickness, length ratio and direction are only
 * stored and copied here.
 */
package ai.utils;

import ai.grid.common.Rectangle;

public class SlideWindow extends Rectangle {
	public static  final int  LAYOUT_HORIZON=0;
	public static  final int  LAYOUT_VERTICAL=1;
	
	public int direct=LAYOUT_HORIZON;  // 0=horizon 1=vertical
	
	private   int  thick=3;     	  // 窗口的宽度
	private   double lenRatio=0.6;    // lenghth=ithin*lenratio

	private   int leftup=0,leftdown=0,rightup=0,rightdown=0,center=0;

	private   int[]   grayData=null;
	private   int grayWidth;
	
	public SlideWindow(int thick,double lenRatio) {
		super(0, 0, 0, 0);
		this.thick=thick;
		this.lenRatio=lenRatio;
	}
	
	public SlideWindow(int maxX,int minX,int maxY,int minY) {
		super(maxX,minX,maxY,minY);
		
	}
	public SlideWindow(Rectangle rect) {
		super(rect);
	}
	
	public SlideWindow(SlideWindow window,int direction) {
		// this(window) resolves to the Rectangle constructor because a SlideWindow is a Rectangle,
		// so thickness and ratio must then be copied by hand.
		this(window);
		direct=direction;
		setThick(window.getThick());
		setLenRatio(window.getLenRatio());
	}
	
	/**
	 * 设置原图像二值化阵列
	 * @param datas  二值化灰度阵列数据
	 * @param width  图像宽度
	 * @return
	 */
	public SlideWindow setArray(int[] datas,int width) {
		// The array is held, not copied, and is indexed as y*width+x, so it must cover every pixel
		// inside the window bounds before isFrame runs.
		grayData=datas;
		grayWidth=width;
		return this;
	}
	
	/**
	 * 判断是否在边缘，并保存临时计算结果,作为参考
	 * @param threshold 阈值
	 * @return  true=属于边缘，false=不属于边缘
	 */
	public boolean isFrame(int threshold) {
		boolean result=false;
		// 简单判断以后，再复杂判断
		// 1、四个边缘的点的灰度值求和，判断如果小的话就中心点的灰度值求和，
		// 2、在判断面积内的所有灰度值和的平均值 
		leftup=grayData[this.getMinY()*grayWidth+this.getMinX()];  // 原点
		leftdown=grayData[this.getMaxY()*grayWidth+this.getMinX()];
		rightup=grayData[this.getMinY()*grayWidth+this.getMaxX()];
		rightdown=grayData[this.getMaxY()*grayWidth+this.getMaxX()];
		
		int sum=leftup+leftdown+rightup+rightdown;
		// Bounds are inclusive, so the corners lie on the max row and column. Example with
		// threshold 10: corners 2+3+1+4=10 ≤ 40; adding center 5 gives 15 ≤ 50; a 3x3 area summing
		// 60 < 90 then returns true.
		if(sum<=threshold*4) {   // 小于临界值，计算中心点的灰度值
			int cent_x=(this.getMinX()+this.getMaxX())/2;
			int cent_y=(this.getMinY()+this.getMaxY())/2;
			center=this.grayData[cent_y*grayWidth+cent_x];
			sum+=center;
			if(sum<=threshold*5) {  // 求取面积内的灰度和
				// 计算面积内的灰度值之和
				sum=0;
				for(int i=this.getMinY();i<=this.getMaxY();i++) {
					for(int j=this.getMinX();j<=this.getMaxX();j++) {
						sum+=this.grayData[i*grayWidth+j];
					}
				}
				int w=this.getMaxX()-this.getMinX()+1;
				int h=this.getMaxY()-this.getMinY()+1;
				if(sum<threshold*w*h)  // 具备矩形框特征
					result=true;
			}
		}
		return result;
	}
	
	public static void main(String[] args) {
		Rectangle er1 = new Rectangle(17, 17, 65, 65);  
		Rectangle er2 = new Rectangle(17, 16, 66, 66);
		System.out.println(Rectangle.isIntersect(er1, er2));
	}

	public  int getThick() {
		return thick;
	}

	public void setThick(int thick) {
		this.thick = thick;
	}

	public double getLenRatio() {
		return lenRatio;
	}

	public void setLenRatio(double lenRatio) {
		this.lenRatio = lenRatio;
	}

}
