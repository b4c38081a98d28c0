package syronor.dmlc.tween;

/**
 * Easing curves all take elapsed time t, start value b, total change c and duration d; t equal to
 * 0 gives b and t equal to d gives b plus c, except where noted.
 */
public class Easing {
	 /**
	  * 等速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double linear(double t, double b, double c, double d) {
		 // Dividing by d means d of zero yields NaN or infinity; every curve here shares that
		 // precondition.
		 return c*t/d + b;
	 }
	  /**
	  * 二次関数的な変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
 
	 public static final double easeInQuad(double t, double b, double c, double d) {
		 t /= d;
	 	 return c*t*t + b;
	 }
 
	 /**
	  * 二次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutQuad(double t, double b, double c, double d) {
		 t /= d;
	 	 // Quadratic that reaches b plus c with zero slope at t equal to d, e.g. half time gives b
	 	 // plus 0.75c.
	 	 return -c *t*(t-2) + b;
	 }
 
	 /**
	  * 二次関数的な変化で加速して、二次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutQuad(double t, double b, double c, double d) {
	 	 // Time is rescaled so the first half is 0..1 and the second half 1..2; each half covers
	 	 // c/2.
	 	 t /= d/2;
		 if (t < 1) return c/2*t*t + b;
		 // Shifts the second half to 0..1 so the mirrored curve continues from b plus c/2.
		 t--;
		 return -c/2 * (t*(t-2) - 1) + b;
	 }
 /**
	  * 三次関数的な変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInCubic(double t, double b, double c, double d) {
	 	 t /= d;
		 return c*t*t*t + b;
	 }
 
	 /**
	  * 三次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutCubic(double t, double b, double c, double d) {
	 	 t /= d;
		 // Shifting t to -1..0 turns the cubic into a decelerating curve ending at zero slope.
		 t--;
		 return c*(t*t*t + 1) + b;
	 }
 
	 /**
	  * 三次関数的な変化で加速して、三次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutCubic(double t, double b, double c, double d) {
	 	 t /= d/2;
		 if (t < 1) return c/2*t*t*t + b;
		 // Second half is shifted to -1..0, giving c/2 times (t cubed plus 2), which reaches c at
		 // the end.
		 t -= 2;
		 return c/2*(t*t*t + 2) + b;
	 }
 /**
	  * 四次関数的な変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInQuart(double t, double b, double c, double d) {
	 	 t /= d;
	 	 return c*t*t*t*t + b;
	 }
 
	 /**
	  * 四次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutQuart(double t, double b, double c, double d) {
	 	 t /= d;
		 t--;
		 // With t in -1..0, t to the fourth falls from 1 to 0, so the result climbs from b to b
		 // plus c.
		 return -c* (t*t*t*t - 1) + b;
	 }
 
	 /**
	  * 四次関数的な変化で加速して、四次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutQuart(double t, double b, double c, double d) {
	 	 t /= d/2;
		 if (t < 1) return c/2*t*t*t*t + b;
		 t -= 2;
		 // Second half uses -1..0 so the quartic term shrinks from 1 to 0 and the sum reaches c.
		 return -c/2 * (t*t*t*t - 2) + b;
	 }
 /**
	  * 五次関数的な変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInQuint(double t, double b, double c, double d) {
	 	 t /= d;
	 	 return c*t*t*t*t*t + b;
	 }
 
	 /**
	  * 五次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutQuint(double t, double b, double c, double d) {
	 	 t /= d;
		 t--;
		 return c*(t*t*t*t*t + 1) + b;
	 }
 
	 /**
	  * 五次関数的な変化で加速して、五次関数的な変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutQuint(double t, double b, double c, double d) {
	 	 t /= d/2;
		 if (t < 1) return c/2*t*t*t*t*t + b;
		 t -= 2;
		 // Odd power keeps its sign here, so plus 2 rather than minus 2 finishes at b plus c.
		 return c/2*(t*t*t*t*t + 2) + b;
	 }
 /**
	  * sin（正弦波）の変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInSin(double t, double b, double c, double d) {
	 	 // Cosine of a quarter turn falls from 1 to 0 over d, so the result rises from b to b plus
	 	 // c.
	 	 return -c * Math.cos(t/d * (Math.PI / 2)) + c + b;
	 }
 
	 /**
	  * sin（正弦波）の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutSin(double t, double b, double c, double d) {
	 	 return c * Math.sin(t/d * (Math.PI / 2)) + b;
	 }
 
	 /**
	  * sin（正弦波）の変化で加速して、sin（正弦波）の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutSin(double t, double b, double c, double d) {
	 	 // Half a cosine turn over the whole duration, giving half the change at t equal to d/2.
	 	 return -c/2 * (Math.cos(Math.PI*t/d) - 1) + b;
	 }
 /**
	  * circ（1/4の円）の変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInCirc(double t, double b, double c, double d) {
	 	 t /= d;
	 	 // t outside 0..d makes the square root argument negative and returns NaN.
	 	 return -c * (Math.sqrt(1 - t*t) - 1) + b;
	 }
 
	 /**
	  * circ（1/4の円）の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutCirc(double t, double b, double c, double d) {
	 	 t /= d;
		 t--;
		 // Shifted t runs -1..0 so the quarter circle ends flat at b plus c.
		 return c * Math.sqrt(1 - t*t) + b;
	 }
 
	 /**
	  * circ（1/4の円）の変化で加速して、circ（1/4の円）の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutCirc(double t, double b, double c, double d) {
	 	 t /= d/2;
		 if (t < 1) return -c/2 * (Math.sqrt(1 - t*t) - 1) + b;
		 t -= 2;
		 // Like the other circ curves, time outside 0..d gives NaN from the square root.
		 return c/2 * (Math.sqrt(1 - t*t) + 1) + b;
	 }
   /**
	  * 円運動の変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @param a 弾み幅
	  * @param p サイクル
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInElastic(double t, double b, double c, double d, Double a, double p) {
	 	 // Exact start and end values are returned early because the oscillation formula does not
	 	 // reach them exactly.
	 	 if (t == 0) return b;
 
	 	 t /= d;
 
		 if (t == 1) return b+c;
 
		 // A non-positive period falls back to 0.3 of the duration.
		 if (p <= 0) p = d*.3;
 
		 double s;
		 // Amplitude is raised to c when absent or smaller than the change, with phase shift a
		 // quarter period; a larger amplitude takes its phase from asin(c/a).
		 if (a == null || a < Math.abs(c)) {
		 	 a = c;
			 s = p/4;
		 } else {
		 	 s = p/(2*Math.PI) * Math.asin (c/a);
		 }
  
	 	// t is reduced by one inside the expression, so the exponential grows to 1 at the end
	 	// while the sine oscillates.
	 	return b-(a*Math.pow(2,10*(t-=1)) * Math.sin( (t*d-s)*(2*Math.PI)/p ));
	 }
 
	 /**
	  * 円運動の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @param a 弾み幅
	  * @param p サイクル
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutElastic(double t, double b, double c, double d, Double a, double p) {
	 	 if (t == 0) return b;
 
	 	 t /= d;
	 	 
		 if (t == 1) return b+c;
	 	
		 if (p <= 0) p = d*.3;
 
		 double s;
		 if (a == null || a < Math.abs(c)) {
		 	 a = c;
			 s = p/4;
	 	 } else {
 			s = p/(2*Math.PI) * Math.asin (c/a);
		 }
  
  		// The decaying exponential damps the oscillation towards b plus c.
  		return a*Math.pow(2,-10*t) * Math.sin( (t*d-s)*(2*Math.PI)/p ) + c + b;
	 }
 
	 /**
	  * 円運動の変化で加速して、円運動の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @param a 弾み幅
	  * @param p サイクル
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutElastic(double t, double b, double c, double d, Double a, double p) {
	 	 if (t == 0) return b;
 
	 	 // Time is halved here, so the exact-end test compares against 2 instead of 1.
	 	 t /= d/2;
 
		 if (t == 2) return b+c;
	 	
		 // The default period is 1.5 times the one used by the single-sided elastic curves.
		 if (p <= 0) p =d*(.3*1.5);
	 	
		 double s;
		 if (a == null || a < Math.abs(c)) {
		 	 a = c;
			 s = p/4;
	 	 } else {
	 		s = p/(2*Math.PI) * Math.asin (c/a);
		 }
     
	 	 // Each half runs at half amplitude, joining at b plus c/2.
	 	 if (t < 1) return b-.5*(a*Math.pow(2,10*(t-=1)) * Math.sin( (t*d-s)*(2*Math.PI)/p ));
	 	 return a*Math.pow(2,-10*(t-=1)) * Math.sin( (t*d-s)*(2*Math.PI)/p)*.5 + c + b;
	 }
 /**
	  * expo（指数関数）の変化で加速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInExpo(double t, double b, double c, double d) {
	 	// 2 to the power -10 at t equal to 0 is about 0.001, not 0, so the start is returned
	 	// exactly.
	 	return t == 0 ? b : c * Math.pow(2, 10 * (t/d - 1)) + b;
	 }
		 /**
	  * expo（指数関数）の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutExpo(double t, double b, double c, double d) {
	 	// The exponential never quite reaches 1, so the exact end is returned when t equals d.
	 	return t == d ? b + c : c * (-Math.pow(2, -10 * t/d) + 1) + b;
	 }
 
	 /**
	  * expo（指数関数）の変化で加速して、expo（指数関数）の変化で減速
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutExpo(double t, double b, double c, double d) {
	 	if (t == 0) return b;
	 	if (t == d) return b + c;
	 	t /= d/2;
	 	// First half ends at b plus c/2, where the second half starts.
	 	if (t < 1) return c/2 * Math.pow(2, 10 * (t - 1)) + b;
	 	return c/2 * (-Math.pow(2, -10 * (t - 1)) + 2) + b;
	 }
   /**
	  * easeInBack
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInBack(double t, double b, double c, double d) {
		 // 1.70158 is the default overshoot; larger values dip further below b before rising.
		 return easeInBack(t, b, c, d, 1.70158);
	 }
 
	 /**
	  * easeInBack
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @param s 行き過ぎの量
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInBack(double t, double b, double c, double d, double s) {
		 t /= d;
	 	 // The curve goes below b early because the (s+1)t minus s factor is negative while t is
	 	 // under s/(s+1).
	 	 return c*t*t*((s+1)*t - s) + b;
	 }
     /**
	  * easeOutBack
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutBack(double t, double b, double c, double d) {
		 return easeOutBack(t, b, c, d, 1.70158);
	 }
 
	 /**
	  * easeOutBack
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @param s 行き過ぎの量
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutBack(double t, double b, double c, double d, double s) {
	 	 t /= d;
		 t--;
		 // With t shifted to -1..0 the curve overshoots b plus c before settling.
		 return c*(t*t*((s+1)*t + s) + 1) + b;
	 }
   /**
	  * easeInOutBack
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutBack(double t, double b, double c, double d) {
		 return easeInOutBack(t, b, c, d, 1.70158);
	 }
 
	 /**
	  * easeInOutBack
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @param s 行き過ぎの量
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutBack(double t, double b, double c, double d, double s) {
		 t /= d/2;
		 // The overshoot is scaled by 1.525 for the two-sided version; s is reassigned inside the
		 // expression.
		 if ((t) < 1) return c/2*(t*t*(((s=s*1.525)+1)*t - s)) + b;
		 t -= 2;
		 return c/2*(t*t*(((s=s*1.525)+1)*t + s) + 2) + b;
	 }
    
	 /**
	  * easeInBounce（イージングによるバウンド・入口）
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInBounce(double t, double b, double c, double d) {
	 	// Mirrors easeOutBounce in time and value, so the bounces occur at the start.
	 	return c - easeOutBounce (d-t, 0, c, d) + b;
	 }
 
	 /**
	  * easeOutBounce
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeOutBounce(double t, double b, double c, double d) {
	 	// Four parabolic pieces split at 1/2.75, 2/2.75 and 2.5/2.75; 7.5625 equals 2.75 squared,
	 	// so the first piece reaches 1 at its boundary.
	 	if ((t/=d) < (1/2.75)) {
	 		return c*(7.5625*t*t) + b;
	 	} else if (t < (2/2.75)) {
	 		// Each later piece peaks at 0.75, 0.9375 and 0.984375 of c, ending at exactly c when t
	 		// equals d.
	 		return c*(7.5625*(t-=(1.5/2.75))*t + .75) + b;
	 	} else if (t < (2.5/2.75)) {
			return c*(7.5625*(t-=(2.25/2.75))*t + .9375) + b;
	 	} else {
	 		return c*(7.5625*(t-=(2.625/2.75))*t + .984375) + b;
		 }
	 }
 
	 /**
	  * easeInOutBounce（イージングによるバウンド・入口から出口)
	  * @param t 経過時間
	  * @param b 最初の値
	  * @param c 目標の値から最初の値を引いたもの(変化量)
	  * @param d サイクル（動作時間）
	  * @return 経過時間による値の変化
	  */
	 public static final double easeInOutBounce(double t, double b, double c, double d) {
	 	// Each half doubles time and halves the change, so the two halves meet at b plus c/2.
	 	return t < d/2 ? easeInBounce (2*t, 0, c, d) * .5 + b : easeOutBounce (2*t-d, 0, c, d) * .5 + c*.5 + b;
	 }
 
 
	/**
	 * Common shape for passing an easing curve as an object; extra arguments are only read by the
	 * elastic curves.
	 */
	public interface Function {
		public double execute(double t, double b, double c, double d, double... arg);
	}
 
	public static final class Linear implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return linear(t, b, c, d);
		}
	};
 
	public static final class EaseInQuad implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInQuad(t, b, c, d);
		}
	};
 
	public static final class EaseOutQuad implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutQuad(t, b, c, d);
		}
	};
 
	public static final class EaseInOutQuad implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutQuad(t, b, c, d);
		}
	};
 
	public static final class EaseInCubic implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInCubic(t, b, c, d);
		}
	};
 
	public static final class EaseOutCubic implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutCubic(t, b, c, d);
		}
	};
 
	public static final class EaseInOutCubic implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutCubic(t, b, c, d);
		}
	};
 
	public static final class EaseInQuart implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInQuart(t, b, c, d);
		}
	};
 
	public static final class EaseOutQuart implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutQuart(t, b, c, d);
		}
	};
 
	public static final class EaseInOutQuart implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutQuart(t, b, c, d);
		}
	};
 
	public static final class EaseInQuint implements Function {
		@Override
 		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInQuint(t, b, c, d);
		}
	};
 
	public static final class EaseOutQuint implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutQuint(t, b, c, d);
		}
	};
 
	public static final class EaseInOutQuint implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutQuint(t, b, c, d);
		}
	};
 
	public static final class EaseInSin implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInSin(t, b, c, d);
		}
	};
 
	public static final class EaseOutSin implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutSin(t, b, c, d);
		}
	};
 
	public static final class EaseInOutSin implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutSin(t, b, c, d);
		}
	};
 
	public static final class EaseInBounce implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInBounce(t, b, c, d);
		}
	};
 
	public static final class EaseOutBounce implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutBounce(t, b, c, d);
		}
	};
 
	public static final class EaseInOutBounce implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutBounce(t, b, c, d);
		}
	};
 
	public static final class EaseInCirc implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInCirc(t, b, c, d);
		}
	};
 
	public static final class EaseOutCirc implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutCirc(t, b, c, d);
		}
	};
 
	public static final class EaseInOutCirc implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutCirc(t, b, c, d);
		}
	};
 
	public static final class EaseInOutElastic implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			// Elastic wrappers read arg[0] as amplitude and arg[1] as period, so at least two
			// extra arguments are required.
			return easeInOutElastic(t, b, c, d, arg[0], arg[1]);
		}
	};
 
	public static final class EaseInElastic implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInElastic(t, b, c, d, arg[0], arg[1]);
		}
	};
 
	public static final class EaseOutElastic implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutElastic(t, b, c, d, arg[0], arg[1]);
		}
	};
 
	public static final class EaseInExpo implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInExpo(t, b, c, d);
		}
	};
 
	public static final class EaseOutExpo implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutExpo(t, b, c, d);
		}
	};
 
	public static final class EaseInOutExpo implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutExpo(t, b, c, d);
		}
	};
 
	public static final class EaseInBack implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInBack(t, b, c, d);
		}
	};
 
	public static final class EaseOutBack implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeOutBack(t, b, c, d);
		}
	};
 
	public static final class EaseInOutBack implements Function {
		@Override
		public double execute(double t, double b, double c, double d, double... arg) {
			return easeInOutBack(t, b, c, d);
		}
	};
}
