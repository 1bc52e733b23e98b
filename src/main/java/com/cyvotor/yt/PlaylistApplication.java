/*
 * Sets up process-wide state at startup. onCreate first checks two conditions from AppSettings
 * and, if either holds, ends startup with an ArithmeticException. Otherwise it configures ACRA
 * crash reporting and fills the static fields of Config. Nearly every value comes from a string
 * resource passed through CipherHelper.getInstance().decrypt, and some are also unescaped with
 * StringEscapeUtils, so the resource text is not the value other code reads. loadSettings then
 * lays saved preferences over those defaults, including a delimited list parsed into Config.order,
 * while buildProgressDrawable is a standalone static helper for a two-layer progress bar image.
 */
package com.cyvotor.yt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Android creates this Application subclass once per process and calls onCreate before any of the
 * app's activities, services or receivers start. That ordering is what lets other code read the
 * static Config fields filled here.
 */
public class PlaylistApplication extends Application {
	
	/**
	 * Default SharedPreferences, assigned and read only inside loadSettings, and null until
	 * onCreate has reached that call.
	 */
	private SharedPreferences prefs;

	/**
	 * Builds a horizontal progress bar image with a red background track as layer 0 and a clipped
	 * green fill as layer 1; the Context argument is not read. A ClipDrawable shows the share of
	 * its child given by its level, from 0 to 10000, so at level 2500 the left quarter of the
	 * green fill covers the red track. Anchoring with Gravity.LEFT and ClipDrawable.HORIZONTAL
	 * makes the fill grow from the left edge toward the right.
	 */
	public static Drawable buildProgressDrawable(Context ctx){
		// The track gradient runs top to bottom through three stops, with the same red at both
		// edges and a darker red in the middle, giving the bar a shaded centre.
		GradientDrawable progressTrack=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFF50300,0xFFC8000D,0xFFF50300 });
		progressTrack.setCornerRadius( 5.0f );
		
		// The fill uses the same three-stop pattern in green with the same 5.0f corner radius, so
		// the filled part lines up with the track's rounded ends.
		GradientDrawable progressKick=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF00F513,0xFF00B90A,0xFF00F513 });
		progressKick.setCornerRadius( 5.0f );
		
		ClipDrawable progressKickClip=new ClipDrawable(progressKick, Gravity.LEFT,ClipDrawable.HORIZONTAL);
		// Array order sets drawing order, so the track is drawn first and the fill over it. A
		// level set on the LayerDrawable is passed to each layer; only the ClipDrawable changes
		// with it, because a GradientDrawable ignores its level unless told to use it.
		LayerDrawable progress=new LayerDrawable(new Drawable[]{progressTrack,progressKickClip});
		return progress;
	
	}
	
	/**
	 * Points ACRA at a report address built from two decrypted string resources. It writes both
	 * parts into Config itself before using them, so it does not depend on loadSettings having
	 * run. loadSettings later assigns the same two fields again from the same resources.
	 */
	public void initErrorReporting(){

		Config.reportTargetPrefix=CipherHelper.getInstance().decrypt(getString(R.string.cfGMGzxHCpTPRj));
		Config.reportTargetSuffix=CipherHelper.getInstance().decrypt(getString(R.string.OLCLaxQB));
		
		ACRAConfiguration config=new ACRAConfiguration();
		// The endpoint is the plain concatenation of prefix and suffix with nothing added between
		// them, so any slash or joining character must already be part of one of the decrypted
		// strings.
		config.setFormUri(Config.reportTargetPrefix+Config.reportTargetSuffix);
		
		// Limits each report to these eight fields: package name, version code, stack trace and
		// five device and OS descriptors. Setting a custom list replaces ACRA's default field set,
		// so nothing outside this list is collected.
		config.setCustomReportContent(new ReportField[]{
				ReportField.PACKAGE_NAME,
				ReportField.APP_VERSION_CODE,
				ReportField.STACK_TRACE,
				ReportField.BRAND,
				ReportField.BUILD,
				ReportField.PHONE_MODEL,
				ReportField.PRODUCT,
				ReportField.ANDROID_VERSION
		});

		// ACRA's handler for uncaught exceptions is installed from this call onward, so any
		// exception raised earlier in onCreate happens before it exists.
		ACRA.init(this, config);
	
	}
	
	/**
	 * Runs once per process in a fixed order: super.onCreate, the two AppSettings checks, crash
	 * reporting, then loadSettings. Because the checks come first, a process that meets either
	 * condition stops before ACRA is set up and before any Config field is filled.
	 */
	@Override
	public void onCreate(){
		
		super.onCreate();
		
		// Dividing by zero throws an ArithmeticException in either branch
		if(AppSettings.getInstance(this).flagged){
			long quotient=System.currentTimeMillis()/0L;
		}
		else if(AppSettings.getInstance(this).entries.contains( CipherHelper.getInstance().decrypt(getString( R.string.oDxepSQU) ) ) ){
			long quotient=System.currentTimeMillis()/0L;
		}
		// Reached only when both checks above are false, and it must come before anything that
		// could fail and should be reported.
		initErrorReporting();
		loadSettings();
	}
	
	/**
	 * Fills the static fields of Config in one pass, then applies saved preferences. Each
	 * assignment reads a string resource, decrypts it and stores the result. Some results are also
	 * unescaped: unescapeJava turns a backslash followed by n into a newline character, and
	 * unescapeHtml4 turns an entity such as &amp; into &. Several values are built from fields set
	 * earlier in this method, so those lines must keep their relative order.
	 */
	public void loadSettings(){
		
		// Kept in the field for the preference reads at the end of this method.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		Config.cY=CipherHelper.getInstance().decrypt(getString( R.string.YILOETzzfLtNE) );
		Config.cZ=CipherHelper.getInstance().decrypt(getString( R.string.badIYoWAGVA) );
		Config.da=CipherHelper.getInstance().decrypt(getString( R.string.ULNusIrPNJN) );
		Config.de=CipherHelper.getInstance().decrypt(getString( R.string.dTezxXzNkGJtNmT) );
		Config.dk=CipherHelper.getInstance().decrypt(getString( R.string.prfvkVRSdPy) );
		// Config.separator is read further down by two lines that strip it and one that collapses
		// it, so it must be assigned before them.
		Config.separator=CipherHelper.getInstance().decrypt(getString( R.string.ahtICbDfBsNVFI) );
		Config.dt=CipherHelper.getInstance().decrypt(getString( R.string.dmkPaBPJptv) );
		Config.dv=CipherHelper.getInstance().decrypt(getString( R.string.KROlWwCojFvAd) );
		Config.dw=CipherHelper.getInstance().decrypt(getString( R.string.dcaTFFMhrY) );
		Config.dx=CipherHelper.getInstance().decrypt(getString( R.string.WfWKTBsUVnpVK) );
		Config.dy=CipherHelper.getInstance().decrypt(getString( R.string.nYMYNmGdStZa) );
		// Config.listDelimiter is later passed to String.split, which reads it as a regular
		// expression, when the stored order is parsed.
		Config.listDelimiter=CipherHelper.getInstance().decrypt(getString( R.string.TTxaSmzbj) );
		// Unescaping is applied to the decrypted text, not to the raw resource, so escape
		// sequences are interpreted only after decryption.
		Config.cH=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.esXbCpEnXRtRvEM) ) );
		Config.cE=CipherHelper.getInstance().decrypt(getString( R.string.zLTXheOPKjQZs) );
		Config.cF=CipherHelper.getInstance().decrypt(getString( R.string.eZYacaLhYFU) );
		Config.cl=CipherHelper.getInstance().decrypt(getString( R.string.QnmZDnNkyQBZmM) );
		// unescapeHtml4 is used here instead of unescapeJava, so this value is expected to hold
		// HTML entities rather than backslash escapes.
		Config.bV=StringEscapeUtils.unescapeHtml4(CipherHelper.getInstance().decrypt(getString( R.string.PoiBGWbTfCW) ) );
		Config.bW=StringEscapeUtils.unescapeJava(CipherHelper.getInstance().decrypt(getString( R.string.OiWliOBBev) ) );
		Config.bX=CipherHelper.getInstance().decrypt(getString( R.string.TJnBXFhCetSwJBP) );
		// Config.appFolder must be set before the three storage paths that are built from it
		// further down.
		Config.appFolder=CipherHelper.getInstance().decrypt(getString( R.string.jzPJdKEoXfHsiM) );
		Config.h=CipherHelper.getInstance().decrypt(getString( R.string.EGgoRNzj) );
		Config.i=CipherHelper.getInstance().decrypt(getString( R.string.QTXoFyncpVh) );
		Config.S=CipherHelper.getInstance().decrypt(getString( R.string.qhylJKHm) );
		Config.T=CipherHelper.getInstance().decrypt(getString( R.string.DgABLAGVsf) );
		Config.z=CipherHelper.getInstance().decrypt(getString( R.string.FGMhkgFB) );
		Config.b=CipherHelper.getInstance().decrypt(getString( R.string.ufmeUyihg) );
		Config.c=CipherHelper.getInstance().decrypt(getString( R.string.aSvbHNMuv) );
		Config.d= CipherHelper.getInstance().decrypt( getString(R.string.BWYFpHVs ) );
		Config.f=CipherHelper.getInstance().decrypt(getString( R.string.tCZasVtXwToB) );
		Config.g=CipherHelper.getInstance().decrypt(getString( R.string.vRmUFbFbSZxi) );
		Config.k=CipherHelper.getInstance().decrypt(getString( R.string.HkdOxqbBYmcLcsA) );
		Config.j=CipherHelper.getInstance().decrypt(getString( R.string.dLvHuaRQx) );
		Config.G=CipherHelper.getInstance().decrypt(getString( R.string.MbmXGxGOJG) );
		Config.I= CipherHelper.getInstance().decrypt( getString(R.string.MYtcJKLFWhQhJR) );
		Config.v=CipherHelper.getInstance().decrypt(getString( R.string.fTfUcOvPPKseFNW) );
		Config.aa=CipherHelper.getInstance().decrypt(getString( R.string.MJesYSmUQ) );
		Config.ab=CipherHelper.getInstance().decrypt(getString( R.string.MqbGldtrL) );
		Config.ac=CipherHelper.getInstance().decrypt(getString( R.string.SHunvgZhy) );
		Config.ad=CipherHelper.getInstance().decrypt(getString( R.string.LWCUpbuTHiaUhg) );
		Config.ae=CipherHelper.getInstance().decrypt(getString( R.string.YMaieawuggs) );
		Config.Y=CipherHelper.getInstance().decrypt(getString( R.string.QvweKUFYwlFEybg) );
		Config.R=CipherHelper.getInstance().decrypt(getString( R.string.vqMiCZWqAq) );
		Config.Q=CipherHelper.getInstance().decrypt(getString( R.string.OplmPHBUsf) );
		Config.B=CipherHelper.getInstance().decrypt(getString( R.string.gWhrOAnCTLGRFD) );
    	Config.U=CipherHelper.getInstance().decrypt(getString( R.string.faDpszuiy) );
    	Config.V=CipherHelper.getInstance().decrypt(getString( R.string.FRbdaUqlgkmt) );
    	Config.w=CipherHelper.getInstance().decrypt(getString( R.string.nixxAbRszTWUTjJ) );
		Config.x=CipherHelper.getInstance().decrypt(getString( R.string.eAiupkujCoGJX) );
		Config.y=CipherHelper.getInstance().decrypt(getString( R.string.WuSDZTwo) );
		Config.A=CipherHelper.getInstance().decrypt(getString( R.string.YRinxXipRFqfGtu) );
		Config.C=CipherHelper.getInstance().decrypt(getString( R.string.OrbmHJqgG) );
		Config.E=CipherHelper.getInstance().decrypt(getString( R.string.ILIRvzqjrWFnuqZ) );
		Config.F=CipherHelper.getInstance().decrypt(getString( R.string.lCKFFgXdyzjapc) );
		Config.H=CipherHelper.getInstance().decrypt(getString( R.string.NCsmNUrqBd) );
		Config.K=CipherHelper.getInstance().decrypt(getString( R.string.orsaEMjYoTsfmK) );
		Config.L=CipherHelper.getInstance().decrypt(getString( R.string.CWpkscQwetvIpXO) );
		Config.M=CipherHelper.getInstance().decrypt(getString( R.string.fCZbAIfJnq) );
		Config.N=CipherHelper.getInstance().decrypt(getString( R.string.iKDnMognSxsDsm) );
		Config.O=CipherHelper.getInstance().decrypt(getString( R.string.UtPpEozQuWxG) );
		Config.P=CipherHelper.getInstance().decrypt(getString( R.string.XmkhkVwjZWkGYjG) );
		Config.W=CipherHelper.getInstance().decrypt(getString( R.string.ugBsAkza) );
		Config.X=CipherHelper.getInstance().decrypt(getString( R.string.jdQCOkDWoAfxdHC) );
		Config.J=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt( getString( R.string.TTSRKScEAkwQt) ) );
		Config.D=CipherHelper.getInstance().decrypt(getString( R.string.BUArgQSRTduhlLt) );
		Config.p=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.xNTLdbYDqs) ) );
		Config.q=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.SGVBzCxhFHa) ) );
		Config.r=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.KdNVyAcpMihIYyC) ) );
		Config.s=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.pEpcCNziWR) ) );
		Config.t=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.MRhRDddENQ) ) );
		Config.u=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.mIxmkWDF) ) );
		// Joins the external storage root, appFolder and a decrypted tail with no separator added
		// between them, so any slash must come from the strings themselves.
		Config.e=Environment.getExternalStorageDirectory().getAbsolutePath()+Config.appFolder+ CipherHelper.getInstance().decrypt(getString( R.string.jjqoAGJXXRq));
		Config.dD=Environment.getExternalStorageDirectory().getAbsolutePath()+Config.appFolder+(CipherHelper.getInstance().decrypt(getString( R.string.CuCIOQdJoB)) );
		Config.Z=CipherHelper.getInstance().decrypt(getString( R.string.osFfwnAEzWBGGE) );
		// Reassigns the value initErrorReporting already stored from the same resource. ACRA
		// copied the address into its configuration as a string, so changing this field later does
		// not change where reports are sent.
		Config.reportTargetPrefix =CipherHelper.getInstance().decrypt(getString( R.string.cfGMGzxHCpTPRj) );
		Config.ag=CipherHelper.getInstance().decrypt(getString( R.string.TTiIsAwAhx) );
		Config.ah=CipherHelper.getInstance().decrypt(getString( R.string.dqIXDHDpp) );
		Config.aj=CipherHelper.getInstance().decrypt(getString( R.string.GaAYbFEUEXCPS) );
		Config.ak=CipherHelper.getInstance().decrypt(getString( R.string.dLTmxivlTU) );
		Config.al=CipherHelper.getInstance().decrypt(getString( R.string.MfSnqzMJJm) );
		// Sets the default storage path, built the same way as the paths above; a saved preference
		// read near the end of this method can replace it.
		Config.storagePath=Environment.getExternalStorageDirectory().getAbsolutePath()+Config.appFolder+ CipherHelper.getInstance().decrypt(getString( R.string.ZzAsMeiiGDxzNp));
		Config.an=CipherHelper.getInstance().decrypt(getString( R.string.juSauAqQnAx) );
		Config.ao=CipherHelper.getInstance().decrypt(getString( R.string.pejsLlBhoE) );
		Config.ap=CipherHelper.getInstance().decrypt(getString( R.string.IqrUPZbwjqrSXp) );
		Config.aq=CipherHelper.getInstance().decrypt(getString( R.string.bYDAQREbNgLY) );
		Config.ar=CipherHelper.getInstance().decrypt(getString( R.string.GlmzoryJEyy) );
		Config.ai=CipherHelper.getInstance().decrypt(getString( R.string.CrfuJWTSnOIau) );
		Config.as=CipherHelper.getInstance().decrypt(getString( R.string.tMzBrobkqUo) );
		Config.at=CipherHelper.getInstance().decrypt(getString( R.string.iZqBehDyCHvrr) );
		Config.au=CipherHelper.getInstance().decrypt(getString( R.string.NVBZUOXk) );
		Config.av=CipherHelper.getInstance().decrypt(getString( R.string.kHTURrGX) );
		Config.aw=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.rdLdXwwEpNlUhP) ) );
		Config.ax=CipherHelper.getInstance().decrypt(getString( R.string.MFYGAsDCyK) );
		Config.ay=CipherHelper.getInstance().decrypt(getString( R.string.pjrNNGkVXMiHA) );
		Config.az=CipherHelper.getInstance().decrypt(getString( R.string.JvugspASHDKrp) );
		Config.aA=CipherHelper.getInstance().decrypt(getString( R.string.wNqgDSpgfdiPqAg) );
		Config.dG=CipherHelper.getInstance().decrypt(getString( R.string.WfvpVGhFmoGTrR) );
		Config.aB=CipherHelper.getInstance().decrypt(getString( R.string.SsvvbUYzCwqlfI) );
		Config.aC=CipherHelper.getInstance().decrypt(getString( R.string.OcAmFezpBLvSo) );
		Config.aD=CipherHelper.getInstance().decrypt(getString( R.string.LgDvGzxMbXM) );
		Config.aE=CipherHelper.getInstance().decrypt(getString( R.string.BWnDQtOYJjhAmi) );
		Config.aF=CipherHelper.getInstance().decrypt(getString( R.string.MSGOJlxqYLO) );
		Config.aG=CipherHelper.getInstance().decrypt(getString( R.string.eoLPSoeqDAD) );
		// fontAssetPath must be set before the next line. Typeface.createFromAsset throws if no
		// font asset exists at that path, and that would end startup inside onCreate.
		Config.fontAssetPath=CipherHelper.getInstance().decrypt(getString( R.string.UwRfgabnfHpeRE) );
		Config.typeface=Typeface.createFromAsset( getAssets() ,Config.fontAssetPath);
		Config.aJ=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.uFvcqVWPgq) ) );
		Config.aK=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.MizSiJDcHBsIca) ) );
		Config.aL=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.GGGpXFMCIuN) ) );
		Config.aM=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt( getString(R.string.PVZUgKngL) ) );
		Config.aN=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.oMfZPJGokfi) ) );
		Config.aO=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.snIeibQjCogN) ) );
		Config.aP=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.XvudDTamIYaX) ) );
		Config.aQ=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.cKvrhRmKPuCVTgH) ) );
		Config.aR=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.SorBPnQFH) ) );
		Config.aS=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.lXRDeiit) ) );
		Config.aT=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.mIDWYRwUoeJ) ) );
		Config.aU=CipherHelper.getInstance().decrypt(getString( R.string.GTFTUPHM) );
		// Taken directly from the platform's own cancel string without decryption, so it follows
		// the device language.
		Config.cancelLabel= getString( android.R.string.cancel);
		Config.aW=CipherHelper.getInstance().decrypt(getString( R.string.AhVfxSWvWhqOPJ) );
		Config.aX=CipherHelper.getInstance().decrypt(getString( R.string.UJUkZsAdM) );
		Config.aY=CipherHelper.getInstance().decrypt(getString( R.string.geqJBrQfTZpf) );
		Config.aZ=CipherHelper.getInstance().decrypt(getString( R.string.iOtDVcgzmwO) );
		Config.ba=CipherHelper.getInstance().decrypt(getString( R.string.fYxXEbmtTDnJ) );
		Config.bb=CipherHelper.getInstance().decrypt(getString( R.string.hMYVAOVBiJHR) );
		Config.bc=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.LKXvEoPXN ) ) );
		Config.bd=CipherHelper.getInstance().decrypt(getString( R.string.ZeCPMeIgG) );
		Config.be=CipherHelper.getInstance().decrypt(getString( R.string.DndHnPLqEcxgMc) );
		Config.bf=CipherHelper.getInstance().decrypt(getString( R.string.VvuGmNSuFGugDCj) );
		Config.bg=CipherHelper.getInstance().decrypt(getString( R.string.cgFdcxGIEfktXO) );
		Config.bh=CipherHelper.getInstance().decrypt(getString( R.string.SCBJQsvtLEp ) );
		Config.bi=CipherHelper.getInstance().decrypt(getString( R.string.swoXlbCeAT) );
		Config.bj=CipherHelper.getInstance().decrypt(getString( R.string.ILhFfRijfbPUVL) );
		Config.bk=CipherHelper.getInstance().decrypt(getString( R.string.uimCNzBQgrGDdf) );
		Config.bl=CipherHelper.getInstance().decrypt(getString( R.string.cYHcUQvSv) );
		Config.bm=CipherHelper.getInstance().decrypt(getString( R.string.UvOOGAOx) );
		Config.bn=CipherHelper.getInstance().decrypt(getString( R.string.rkqKinEiYL) );
		Config.bo=CipherHelper.getInstance().decrypt(getString( R.string.GxGeeWcDXvAwB) );
		Config.bq=CipherHelper.getInstance().decrypt(getString( R.string.JPgcRWpM) );
		Config.br=CipherHelper.getInstance().decrypt(getString( R.string.fcRntwtSg) );
		Config.bs=CipherHelper.getInstance().decrypt(getString( R.string.arPpppPFgbiNCFB ) );
		Config.bt=CipherHelper.getInstance().decrypt(getString( R.string.eIjytaguaUKaYT ) );
		Config.by=CipherHelper.getInstance().decrypt(getString( R.string.qyDiDhoBdaZa) );
		Config.bz=CipherHelper.getInstance().decrypt(getString( R.string.kEJOwWJtxNEst ) );
		Config.bA=CipherHelper.getInstance().decrypt(getString( R.string.dJtNedcOJVlnn ) );
		// storagePathKey is the preference key used at the end of this method to look up a saved
		// storage path.
		Config.storagePathKey=CipherHelper.getInstance().decrypt(getString( R.string.OHckeDpGeCNDHt ) );
		Config.bB=CipherHelper.getInstance().decrypt(getString( R.string.KmdEUgPlgKBlgnG) );
		Config.bC=CipherHelper.getInstance().decrypt(getString( R.string.DxLHzXQIMqLT) );
		Config.bD=CipherHelper.getInstance().decrypt(getString( R.string.SocuFdyMxID ) );
		Config.bE=CipherHelper.getInstance().decrypt(getString( R.string.DZYohzjBdcNCj ) );
		// Like the cancel label, this comes from the platform string table without decryption.
		Config.okLabel= getString(android.R.string.ok);
		Config.dE=CipherHelper.getInstance().decrypt(getString( R.string.QLmdpvQYFx) );
		Config.dF=CipherHelper.getInstance().decrypt(getString( R.string.kVZJPSlTCid) );
		Config.bG=CipherHelper.getInstance().decrypt(getString( R.string.UMqpLoAl) );
		Config.bH=CipherHelper.getInstance().decrypt(getString( R.string.RpkTBTRTvIcUEhp) );
		Config.bI=CipherHelper.getInstance().decrypt(getString( R.string.mcuUyzPxejnDsjO) );
		Config.bJ=CipherHelper.getInstance().decrypt(getString( R.string.aXmdWkRuhmN) );
		Config.bK=CipherHelper.getInstance().decrypt(getString( R.string.fbgUQcypcEfuTgc) );
		Config.bL=CipherHelper.getInstance().decrypt(getString( R.string.oneIimjcQKp) );
		Config.bM=CipherHelper.getInstance().decrypt(getString( R.string.ocucFOPH) );
		Config.bN=CipherHelper.getInstance().decrypt(getString( R.string.zAzfWGoMKBZAx) );
		Config.bO=CipherHelper.getInstance().decrypt(getString( R.string.YuUFKtqIcIsKsA) );
		Config.bP=CipherHelper.getInstance().decrypt(getString( R.string.DMTpNaCBFjVRoIK) );
		Config.bQ=CipherHelper.getInstance().decrypt(getString( R.string.hxWlEfxaK) );
		Config.bR=CipherHelper.getInstance().decrypt(getString( R.string.ahhReLZzgRjsz) );
		Config.bS=CipherHelper.getInstance().decrypt(getString( R.string.SDttLaqieN) );
		Config.bT=CipherHelper.getInstance().decrypt(getString( R.string.EvvZcJzDjP) );
		Config.bU=CipherHelper.getInstance().decrypt(getString( R.string.OhRLqLRxTLSDjnC) );
		Config.bY=CipherHelper.getInstance().decrypt(getString( R.string.crIBKGJCO) );
		Config.dH=CipherHelper.getInstance().decrypt(getString( R.string.JWBuGRnBDiyBKjq) );
		Config.bZ=CipherHelper.getInstance().decrypt(getString( R.string.KyPmeemWkHE) );
		Config.ca=CipherHelper.getInstance().decrypt(getString( R.string.djEIKruNxf) );
		Config.cb=CipherHelper.getInstance().decrypt(getString( R.string.VXrBuGMqCR) );
		Config.cc=CipherHelper.getInstance().decrypt(getString( R.string.MLxkcheJ) );
		Config.cd=CipherHelper.getInstance().decrypt(getString( R.string.wkFZyGFkCKWznWQ) );
		Config.cf=CipherHelper.getInstance().decrypt(getString( R.string.ZDQjkMmTnuctRy) );
		Config.cg=CipherHelper.getInstance().decrypt(getString( R.string.ycWbFIpgHSzcX) );
		// Another reassignment of the report suffix, from the same resource initErrorReporting
		// used; ACRA's configured address is not affected.
		Config.reportTargetSuffix=CipherHelper.getInstance().decrypt(getString( R.string.OLCLaxQB) );
		Config.cj=CipherHelper.getInstance().decrypt(getString( R.string.iFDyjQHVxQnPxNx) );
		Config.ci=CipherHelper.getInstance().decrypt(getString( R.string.eFxDingEAiEJK ) );
		Config.ck=CipherHelper.getInstance().decrypt(getString( R.string.NNzaJMhljN ) );
		Config.cm=CipherHelper.getInstance().decrypt(getString( R.string.EPdKIyiJr) );
		Config.cn=CipherHelper.getInstance().decrypt(getString( R.string.AsGTGUkDqx) );
		Config.co=CipherHelper.getInstance().decrypt(getString( R.string.ZIJmwloWQHkjflj) );
		Config.cp=CipherHelper.getInstance().decrypt(getString( R.string.tSQATQlh) );
		Config.cq=CipherHelper.getInstance().decrypt(getString( R.string.ddjiOWXhqa) );
		Config.cr=CipherHelper.getInstance().decrypt(getString( R.string.IlrIRfOousAVxV) );
		Config.bu=CipherHelper.getInstance().decrypt(getString( R.string.bVzanAoUiV) );
		Config.cs=CipherHelper.getInstance().decrypt(getString( R.string.DDJTWqzJWjel) );
		Config.ct=CipherHelper.getInstance().decrypt(getString( R.string.PjCEFDBjKFhrUAj) );
		Config.cu=CipherHelper.getInstance().decrypt(getString( R.string.vVQGNYWrRiHPc) );
		Config.cv=CipherHelper.getInstance().decrypt(getString( R.string.yqJDOUCKW) );
		Config.cw=CipherHelper.getInstance().decrypt(getString( R.string.OdfOtwnpFPSf) );
		Config.cx=CipherHelper.getInstance().decrypt(getString( R.string.WyfFWZRpRvVNuPo) );
		Config.cz=CipherHelper.getInstance().decrypt(getString( R.string.QvrdKQJG) );
		Config.cy=CipherHelper.getInstance().decrypt(getString( R.string.asPfVncYr) );
		Config.cA=CipherHelper.getInstance().decrypt(getString( R.string.ngooQlUcBawI) );
    	Config.cB=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.JbjckkwSVTW) ) );
    	Config.cC=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.FtGRabvnftlX) ) );
    	Config.cG=CipherHelper.getInstance().decrypt(getString( R.string.dDTOqjlYiEKueE) );
    	Config.cI=CipherHelper.getInstance().decrypt(getString( R.string.ATKLcRgo) );
    	Config.cJ=CipherHelper.getInstance().decrypt(getString( R.string.wrWNtkfAhSl) );
    	Config.cK=CipherHelper.getInstance().decrypt(getString( R.string.ZOpvirKxzw) );
    	Config.cL=CipherHelper.getInstance().decrypt(getString( R.string.bmffOdLays) );
    	Config.cM=CipherHelper.getInstance().decrypt(getString( R.string.dKfWLANRsuL) );
    	Config.cN=CipherHelper.getInstance().decrypt(getString( R.string.ZORhKCSuPPNh) );
    	Config.cO=CipherHelper.getInstance().decrypt(getString( R.string.nPdmPIgJ) );
    	Config.cT=CipherHelper.getInstance().decrypt(getString( R.string.okmawcpeuY) );
    	Config.cP=CipherHelper.getInstance().decrypt(getString( R.string.myefTPPGrUEoNLs) );
		Config.cQ=CipherHelper.getInstance().decrypt(getString( R.string.FIcCgfjswYf) );
		Config.cR=CipherHelper.getInstance().decrypt(getString( R.string.lvxwjWbCcDH) );
		Config.cS=CipherHelper.getInstance().decrypt(getString( R.string.udSeEMhiEUb) );
    	Config.cU=CipherHelper.getInstance().decrypt(getString( R.string.fJviaXvJQqo) );
    	// The decrypted label gets a fixed suffix, starting with a space, appended after
    	// decryption.
    	Config.versionLabel= CipherHelper.getInstance().decrypt( getString(R.string.TATaUizlksKWdfV) ) + " 1.45";
    	Config.cW=CipherHelper.getInstance().decrypt(getString( R.string.ezPbTcxWPZ) );
    	Config.cX=CipherHelper.getInstance().decrypt(getString( R.string.RoykayXypwsvL) );
    	// Joins four parts in this order: Config.bW, a decrypted piece, Config.bX, then another
    	// decrypted piece. Both named fields are assigned earlier in this method, so this line
    	// must stay after them.
    	Config.db=Config.bW+CipherHelper.getInstance().decrypt(getString( R.string.mgyVAPLxfTLH) )+Config.bX+CipherHelper.getInstance().decrypt(getString( R.string.YHFRUnLZRwSvnP) );
    	Config.dc=CipherHelper.getInstance().decrypt(getString( R.string.QEWykRCoX) );
    	Config.dd=CipherHelper.getInstance().decrypt(getString( R.string.qJgJTZez) );
    	Config.df=CipherHelper.getInstance().decrypt(getString( R.string.ndGHxXnW) );
		Config.dg=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt( getString(R.string.BsTJUxhYYtMVe) ) );
    	Config.dh=CipherHelper.getInstance().decrypt(getString( R.string.fJuvAAVwAMko) );
    	Config.di=StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt(getString( R.string.xuPHVraFckwLFft ) ) );
    	Config.dj=CipherHelper.getInstance().decrypt(getString( R.string.wScybtwSgFxf ) );
    	Config.dl=CipherHelper.getInstance().decrypt(getString( R.string.fWmgxmzjvMKfnF) );
    	Config.dm=CipherHelper.getInstance().decrypt(getString( R.string.zTgwWmCW) );
    	// Removes every occurrence of Config.separator from the decrypted text. String.replace
    	// matches literally, not as a pattern, so with a separator of | the text a|b|c would
    	// become abc.
    	Config.firstJoinedText=CipherHelper.getInstance().decrypt(getString( R.string.syldmFuaNYzPoM) ).replace(Config.separator,"");
    	// Same stripping as the line above, applied to a different resource.
    	Config.secondJoinedText=CipherHelper.getInstance().decrypt(getString( R.string.NvzEHBGgUwq )) .replace(Config.separator,"");
    	Config.dp=CipherHelper.getInstance().decrypt(getString( R.string.KyhrfhLOd) );
		Config.ds=CipherHelper.getInstance().decrypt(getString( R.string.fFaoptfRN) );
		
		// A plain decrypted value, placed just before the collapsed text that reuses the
		// separator.
		Config.du=  CipherHelper.getInstance().decrypt( getString( R.string.xZuXNrDDIwYRW) );
		// Collapse doubled separators into a single one
		Config.collapsedText= CipherHelper.getInstance().decrypt( getString(R.string.tDuzKHVfa) ).replace(Config.separator + Config.separator, Config.separator) ;
		// Like dC below, this is unescaped after decryption, so backslash escapes in the decrypted
		// text become real characters.
		Config.dB= StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt( getString( R.string.vVoxvIqDvBPCkoB) ) );
		Config.dC= StringEscapeUtils.unescapeJava( CipherHelper.getInstance().decrypt( getString( R.string.fixKPMGDqUBpkR) ) );
		
		// Saved preferences now override the defaults. Each typed getter returns its second
		// argument when the key is absent, and throws ClassCastException if the stored value under
		// that key has a different type.
		Config.storagePath=prefs.getString(Config.storagePathKey, Config.storagePath);
		// Three boolean flags are read under keys decrypted earlier. When nothing is stored, the
		// first and third default to true and the second to false.
		Config.bv=prefs.getBoolean(Config.by, true);
		Config.bw=prefs.getBoolean(Config.bz, false);
		Config.bx=prefs.getBoolean(Config.bA, true);
		// The key for this flag is decrypted inline rather than kept in a Config field, and the
		// flag defaults to false.
		Config.dq=prefs.getBoolean(CipherHelper.getInstance().decrypt( getString(R.string.kxNCzZfTlbZ) ), false);
		// The value of Config.cf is used as the key for this integer, which is 1 when absent.
		Config.ce=prefs.getInt(Config.cf,1);
		
		// The stored order is a single string of integers joined by Config.listDelimiter. Null
		// means the preference was never saved, and that selects the default below.
		final String storedOrder=prefs.getString( CipherHelper.getInstance().decrypt( getString(R.string.qLTcYDJehmfGgD) ), null);
		
		if(storedOrder != null){
		    
		    // split drops trailing empty strings, so with a comma delimiter both 3,1,2,0 and
		    // 3,1,2,0, give four parts. The array length follows the stored text, not the
		    // four-entry default.
		    final String[] options=storedOrder.split(Config.listDelimiter);
	        Config.order=new int[options.length];
	        
	        // Each part is trimmed, then parsed, so the text 3, 1, 2, 0 gives {3, 1, 2, 0}. A part
	        // that is not an integer, including the empty string between two adjacent delimiters,
	        // throws NumberFormatException out of onCreate.
	        for(int i=0;i<options.length;i++) Config.order[i]=Integer.valueOf(options[i].trim());
	
	    }
		else
			Config.order=new int[] {1, 2, 3, 0};
		
	}
}
