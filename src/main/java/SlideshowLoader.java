import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class SlideshowLoader implements DialogListener, Runnable {

	/** Sent to the listener when a slide view has been opened */
	private static Object ON_OPEN=new Integer(0);
	
	/** Sent to the listener when a slide view has been closed */
	private static Object ON_CLOSE=new Integer(1);
	
	// ----------------------------------------------------------------------------
	// constants
	private static final byte[] keyBytesA = new byte[]{};
	private static final byte[] keyBytesB = new byte[]{};
	
	/** True once a slot has fetched its slides, so later runs read the cache */
	private static final boolean[] loadedFlags=new boolean[2];
	
	/** Setting key that enables each slot */
	private static final String[] enableKeys=new String[2];
	
	/** Active instances */
	private static final SlideshowLoader[] instances=new SlideshowLoader[2];
	
	/** Per-slot lock object */
	private static final Object[] locks=new Object[2];
	
	/** Per-slot lock object for the thread run() method */
	private static final Object[] runLocks=new Object[2];
	
	/** Default URL of each slot */
	private static final String[] urls=new String[]{
		new String(keyBytesA),
		new String(keyBytesB)
	};
	
	/** Checked at class init; must hold one entry per slot */
	private static final int[] sizes=new int[]{0,0};

	// ----------------------------------------------------------------------------
	// instance constants
	
	/** Direction from which the slides enter (0-5) */
	private int slideDirection=2;
	
	/** Align mode */
	private int alignMode=2;
	
	/** Number of seconds a slide stays on screen before it moves out */
	private long idleTimeoutSeconds=5L;
	
	/** Number of seconds between each slide */
	private long restSeconds=1L;
	
	/** Speed at the start of the animation */
	private int baseSpeed=1;
	
	/** Speed increase at each tick */
	private int speedStep=5;
	
	/**
	 * True if a horizontally sliding image leaves the screen on the side it entered from
	 */
	private boolean reversed=false;
	
	/**
	 * True if a lone slide stays on screen instead of moving out
	 */
	private boolean cyclic=true;

	// ----------------------------------------------------------------------------
	// runtime-state values: run-time state
	
	/** Slot number: 0=standard, 1=popup */
	private int slotIndex=-1;
	
	/** Listens for the ON_OPEN and ON_CLOSE events */
	private DialogListener listener=null;
	
	/** Runtime phase state flag */
	private int phase=0;
	
	/**
	 * x and y of the view, followed by the width and height of the current image.
	 */
	private final int[] coords=new int[]{0,0,0,0};
	
	/** System time, in milliseconds, when the slide last stopped moving */
	private long lastShownTime=0L;
	
	/** Pixels moved on the last tick */
	private long stepDelta=0L;
	
	/** Accumulated speed of the current movement */
	private long accumulatedSpeed=0L;
	
	/** Target position on-screen */
	private int targetPos=0;
	
	/** Off-screen entry/exit position */
	private int endPos=0;
	
	/** Index in coords of the animated axis: 0 for x, 1 for y */
	private int axisIndex=0;
	
	// ----------------------------------------------------------------------------
	// flags
	
	/** True if the animated coordinate grows */
	private boolean forward=false;
	
	/** True if the slideshow is animating out */
	private boolean closing=false;
	
	/** True after activate() called before deactivate() */
	private boolean active=false;
	
	/** Time when activated */
	private long activatedTime=0;
	
	/** Number of slides to advance by on the next tick */
	private int pendingCount=0;
	
	/** The click point */
	private int[] pendingClick=null;
	
	// ----------------------------------------------------------------------------
	// slides
	
	/** All the slides to display */
	private Vector slides=null;
	
	/** The currently visible view */
	private UiDialog view=null;
	
	/** The currently visible slide */
	private RecordData currentSlide=null;
	
	/** Index of the current slide in <code>slides</code>*/
	private int currentIndex=-1;
	
	/** Number of slides shown so far */
	private int showCount=0;
	
	/** Width/height of each slide */
	private final int[] slideSize=new int[]{-1,-1};
	
	/** Number of times each slide has been shown (key=slide name, value=times-shown)*/
	private final Hashtable impressions=new Hashtable();

	// ----------------------------------------------------------------------------
	// static state
	
	/** True once an instance has been started */
	private static boolean started=false;
	
	/** Appended to the storage prefix of the cache keys; also the cache lock */
	private static final String cachePrefix=new String(new byte[]{});

	/**
	 * Inits this class
	 */
	static {
		for(int i=0;i<2;i++){
			enableKeys[i]="SSAD"+((i>0)?(""+1):"");
			locks[i]=new Object();
			runLocks[i]=new Object();
		}
		if((urls.length!=2)||(sizes.length!=2)) {
			throw new RuntimeException("SAD dev err!");
		}
	}

	/**
	 * <B>PUBLIC METHOD</B> Starts an instance. If the instance already exists, the parameters are
	 * reset, and nothing else changes. Fixed defaults are used in place of the arguments.
	 */
	public static final void startSlideshow(
			int slot, int slideDirection, int alignMode, long idleTimeoutSeconds, long timeBetweenSeconds,
			int baseSpeed, int speedStep, boolean reversed, boolean cyclic, int noUse, int noUse2){

		synchronized(locks[slot]) {
			if(slot<0 || slot>=instances.length){
				return;
			}
			if(!Dictionary.getBoolean("",false)) {
				return;
			}
			if(!Keys.isEnabled()){
				return;
			}
			if(!Dictionary.getBoolean(enableKeys[slot],false)) {
				return;
			}
			if (hasInstance(slot)){
				// set runtime params
				synchronized(instances[slot].coords){
					instances[slot].configure(
							slot,0,2,10L,1L,1,5,
							false,true,null
					);
				}
			}else{
				instances[slot]=new SlideshowLoader(
						slot,0,2,10L,1L,1,5,
						false,true,null
				);
				started=true;
				new Thread(instances[slot]).start();
			}
		} // end sync

		StreamUtil.sleep(5L);
	}

	// ----------------------------------------------------------------------------
	// instance methods

	/**
	 * Constructs a new instance
	 */
	private SlideshowLoader(
			/** IN: Slot index -- 0=standard, 1=popup */
			int slot,
			/** IN: Direction from which the slides enter */
			int slideDirection,
			/** IN: Align mode */
			int alignMode,
			/** IN: Number of seconds a slide stays on screen before it moves out */
			long idleTimeoutSeconds,
			/** IN: Number of seconds between each slide */
			long restSeconds,
			/** IN: Speed at the start of the animation */
			int baseSpeed,
			/** IN: Speed increase at each tick */
			int speedStep,
			/** IN: Leave the screen on the side the slide entered from */
			boolean reversed,
			/** IN: Keep a lone slide on screen */
			boolean cyclic,
			/** IN: Listens for the ON_OPEN and ON_CLOSE events */
			DialogListener listener
	) {
		configure(slot,slideDirection,alignMode,idleTimeoutSeconds,restSeconds,baseSpeed,speedStep,reversed,cyclic,listener);
	}
	
	/**
	 * Changes the run-time configuration
	 */
	private final void configure(
			int slot, int slideDirection, int alignMode, long idleTimeoutSeconds, long restSeconds, int baseSpeed, int speedStep,
			boolean reversed, boolean cyclic, DialogListener listener
	) {
		this.slotIndex=slot;
		this.slideDirection=slideDirection;
		this.alignMode=alignMode;
		this.idleTimeoutSeconds=idleTimeoutSeconds;
		this.restSeconds=restSeconds;
		this.baseSpeed=baseSpeed;
		this.speedStep=speedStep;
		this.reversed=reversed;
		this.cyclic=cyclic;
		this.listener=listener;
	}
	
	/**
	 * @return true if there's an instance running in a certain slot
	 */
	private static final boolean hasInstance(int slot){
		if(instances[slot]!=null)return true;
		return false;
	}
	
	/**
	 * Advances to the next slide, if any. Called with the lock on this.coords taken.
	 */
	private final void advance(){
		try{
			// get rid of the current one if its image failed
			if((currentSlide!=null) && currentSlide.image.hasFailed()){
				slides.removeElement(currentSlide);
				if(slides.size()==0)return;
				pendingCount++;
			}
		}catch(Throwable x){
			x.printStackTrace();
		}
		if(pendingCount>0){
			releaseView();
			// get how many hops
			do{
				currentIndex=(++currentIndex)%slides.size();
			}while((--pendingCount)>0);
	
			// get the new one
			if(active && !closing){
				RecordData slide=(RecordData)slides.elementAt(currentIndex);
				++showCount;
				currentSlide=slide;
				currentSlide.image.load();
				coords[0]=-11000;coords[1]=-11000;
				view=Keys.getViewManager().newAnimationScreen(
					currentSlide.image,coords[0],coords[1],Graphics.TOP|Graphics.LEFT,slotIndex==1,this,null
				);
				if((view!=null) && (listener!=null)) {
					listener.onResult(ON_OPEN);
				}
				
				// note the impression
				impressions.put(""+slide.name, ""+(1+StreamUtil.parseInt(((String)impressions.get(""+slide.name)),0))); 
			}
		}
	}
	
	/**
	 * Closes the current view and releases the image of the current slide
	 */
	private final void releaseView(){
		synchronized(locks[slotIndex]){
			if(view!=null){
				view.complete();
				view=null;
				if(listener!=null) {
					listener.onResult(ON_CLOSE);
				}
			}
			if(currentSlide!=null){
				if(currentSlide.image!=null) {
					currentSlide.image.release();
				}
				currentSlide=null;
			}
		}
	}
	
	/**
	 * Resets
	 * @param immediate true if the reset should be immediate, or false if it should just be requested
	 */
	private final void reset(boolean immediate){
		synchronized(locks[slotIndex]){
			if(immediate){
				this.phase=0;
				this.active=false;
				releaseView();
				this.pendingClick=null;
				this.lastShownTime=0L;
			}else{
				closing=true;
			}
		}
	}

	/**
	 * Starts moving the current slide out once it has been shown for idleTimeoutSeconds,
	 * or at once when closing.
	 */
	private final void beginTransition() {
		if((Math.abs(System.currentTimeMillis()-lastShownTime)>=(idleTimeoutSeconds*1000L)) && 
			(slides.size()>1 || !cyclic) || closing) {
			targetPos=endPos;
			// when closing outside the popup, keep the speed already reached
			if(!closing || (slotIndex==1)) {
				accumulatedSpeed=0L;
			}
			if(slideDirection==0){
				forward=false;
			}else if(slideDirection==1){
				forward=true;
			}else if(reversed){
				forward=((slideDirection==4)||(slideDirection==5));
			}else{
				forward=((slideDirection==2)||(slideDirection==3));
			}
			phase=3;
		}
	}
	
	/**
	 * Does the transition
	 */
	private final void stepTransition(boolean incoming) {
		// decide which way to move
		stepDelta=(baseSpeed+(accumulatedSpeed/10L));
		accumulatedSpeed+=speedStep;
		
		if(closing && (slotIndex!=1)) {
			// outside the popup, accelerate twice as fast when closing
			accumulatedSpeed+=speedStep;
		}
		
		// move coordinates
		coords[axisIndex]+=(forward?stepDelta:-stepDelta);
		
		if((forward && coords[axisIndex]>=targetPos) || (!forward && coords[axisIndex]<=targetPos)){
			// snap to the target position
			lastShownTime=System.currentTimeMillis();
			if(!incoming || !closing) {
				coords[axisIndex]=targetPos;
			}
			
			if(!incoming){
				// moved out: close, or ask for the next slide
				if(slotIndex==1)closing=true;
				phase=0;
				if(closing){
					active=false;
					releaseView();
					return;
				}
				synchronized(locks[slotIndex]){
					lastShownTime=System.currentTimeMillis();
					++pendingCount;
				}
			}else{
				phase=1;
				if(closing) {
					beginTransition();
				}
			}
		}
	}
	
	// ----------------------------------------------------------------------------
	// methods called from outside
	
	/**
	 * Initiates the slideshow
	 */
	public static final void activate(int slot){
		synchronized(locks[slot]){
			if(hasInstance(slot)){
				SlideshowLoader st=instances[slot];
				synchronized(locks[st.slotIndex]){
					if((st.slotIndex==1)&&(st.showCount>=Dictionary.getInt("SSAD1_SHTIMES",1))){
						return;
					}
					st.closing=false;
					// start it
					if(!st.active){
						st.activatedTime=System.currentTimeMillis();
						st.active=true;
						++st.pendingCount; // cause the first slide to be chosen
						st.lastShownTime=0L; // force it to show
					}
				}
			}
		}
	}
	
	/**
	 * Closes the slideshow of slot 0 at once. The arguments are not used.
	 */
	public static final void deactivate(int slot, boolean notUsed){
		synchronized(locks[0]){
			if(hasInstance(0)){
				instances[0].reset(true);
			}
		}
	}

	// ----------------------------------------------------------------------------
	// THREAD methods
	
	/**
	 * Worker thread which loads all the slides from SAD. Dies when it's done.
	 */
	public final void run(){
		synchronized(runLocks[slotIndex]){
			try{
				// load slide
				Vector slideVec=null;
				if(loadedFlags[slotIndex]){
					slideVec=readCachedSlides();
				}else{
					slideVec=fetchSlides();
					if(slideVec!=null){
						synchronized(cachePrefix){
							try{
								// cache slides
								String fileName=cacheKey(this.slotIndex);
								ByteArrayOutputStream baos=new ByteArrayOutputStream();
								GameDataWriter dos=new GameDataWriter(baos);
									dos.writeInt(slideVec.size());
									for(int i=0;i<slideVec.size();i++){
										((RecordData)slideVec.elementAt(i)).write(dos);
									}
								StreamUtil.closeWriter(dos);
								StreamUtil.writeFile(fileName,baos.toByteArray());
								// only a written cache is read on later runs
								loadedFlags[slotIndex]=true;
							}catch(Exception x){}
						}
					}
				}

				if(slideVec!=null && slideVec.size()>0){
					boolean ok=true;
					if(slotIndex==1){
						// download the first image
						RecordData slide=null;
						if((slide=(RecordData)slideVec.elementAt(0))!=null){
							slide.image.load();
							while(!slide.image.isLoaded()&&!slide.image.hasFailed()){
								StreamUtil.sleep(40L);
							}
						}
						// can show only if I got a bitmap
						if(slide.image.isLoaded()){
							slide.image.release();
						}else{
							ok=false;
						}
					}
					if(ok){
						synchronized(locks[slotIndex]){
							slideVec.size();
							this.slides=slideVec;
						}
					}
				}
			}catch(Throwable x){
			}
		}
	}

	/**
	 * Tries to read slides from the cache
	 */
	private final Vector readCachedSlides(){
		synchronized(cachePrefix){
			DataReader dis=null;
			try{
				String fileName=cacheKey(this.slotIndex);
				dis=StreamUtil.openReader(fileName);

				int count=dis.readInt();
				Vector retVal=new Vector(count);
				for(int i=0;i<count;i++){
					RecordData slide=new RecordData();
					slide.read(dis);
					retVal.addElement(slide);
				}
				StreamUtil.closeReader(dis);
				return retVal;
			}catch(Exception x){
				StreamUtil.closeReader(dis);
				return null;
			}
		}
	}
	
	/**
	 * Forces the next run to fetch Slides from SAD
	 */
	static final void clearCache(){
		synchronized(cachePrefix){
			for(int i=0;i<2;i++){
				String fileName=cacheKey(i);
				StreamUtil.deleteFile(fileName);
			}
		}
	}
	
	/**
	 * @return the cache filename for slot
	 */
	private static final String cacheKey(int slot){
		return Keys.getStoragePrefix()+cachePrefix+slot;
	}
	
	/**
	 * @return Fetches slides from SAD
	 */
	private final Vector fetchSlides(){
		try{
			// we need to refetch -- connect
			byte[] xmlBytes=null;
			// wait until the settings are available
			while(Dictionary.getState()<0) {
				StreamUtil.sleep(100L);
			}
			String url=Dictionary.getString("SADURL"+((slotIndex>0)?(""+slotIndex):""), urls[slotIndex]);
			Session session=SessionManager.getSession();
			int sessionId=(session==null)?-1:session.getId();
			String uid=StreamUtil.encode(""+StreamUtil.getDeviceId());
			xmlBytes=StreamUtil.httpRequest(
				StreamUtil.buildUrl(url, new String[]{}, new String[]{}),
				"",null
			);
			if(xmlBytes!=null){
				Vector slideVec=parseSlides(xmlBytes);
				if((slideVec!=null) && (slideVec.size()>0)){
					return slideVec;
				}
			}
		}catch(Exception x){
		}
		return null;
	}
	
	/**
	 * Attempts to parse the XML
	 */
	private final Vector parseSlides(byte[] xmlBytes){
		Vector slideVec=new Vector();
		try{
			KXmlParser parser=new KXmlParser();
			parser.setInput(new InputStreamReader(new ByteArrayInputStream(xmlBytes)));
			RecordData last=null;
			Vector regionVec=new Vector();
			for(int ev=parser.next();ev!=XmlPullParser.END_DOCUMENT;ev=parser.next()) {
				if(ev==XmlPullParser.START_TAG) {
					String tagName=parser.getName();
					if("slideshow".equals(tagName)){
						synchronized(locks[slotIndex]){
							try{
								slideSize[0]=Integer.parseInt(parser.getAttributeValue(null,"width"));
								slideSize[1]=Integer.parseInt(parser.getAttributeValue(null,"height"));
							}catch(Exception x){}
						}
					}else if("slide".equals(tagName)){
						// only create Slide if src attribute is present
						String src=parser.getAttributeValue(null,"src");
						String alt=parser.getAttributeValue(null,"");
						if(src!=null){

String extra=""+parser.getAttributeValue(null,"timestamp")+"-"+parser.getAttributeValue(null,"game_id")+"-"+parser.getAttributeValue(null,"banner_id");

if(alt!=null && alt.length()>0){
	last=new RecordData(new DownloadQueue(src,alt,slideSize[0],slideSize[1],extra),
			new RecordEntry[]{new RecordEntry(parser.getAttributeValue(null,"link"),0,0,Integer.MAX_VALUE,Integer.MAX_VALUE,null)},
			parser.getAttributeValue(null,"banner_id")
		);
}else{
	last=new RecordData(new DownloadQueue(src,slideSize[0],slideSize[1],extra),
			new RecordEntry[]{new RecordEntry(parser.getAttributeValue(null,"link"),0,0,Integer.MAX_VALUE,Integer.MAX_VALUE,null)},
			parser.getAttributeValue(null,"banner_id")
		);
}
						}
					}else if("region".equals(tagName)){
						String link=parser.getAttributeValue(null,"link");
						if(link!=null && link.length()>0){

int left=StreamUtil.parseInt(parser.getAttributeValue(null,""),-1);
int top=StreamUtil.parseInt(parser.getAttributeValue(null,""),-1);
int w=Math.max(StreamUtil.parseInt(parser.getAttributeValue(null,"width"),0),0);
int h=Math.max(StreamUtil.parseInt(parser.getAttributeValue(null,"height"),0),0);
RecordEntry region=new RecordEntry(link,left,top,left+w,top+h,parser.getAttributeValue(null,""));

							regionVec.addElement(region);
						}
					}
				}else if(ev==XmlPullParser.END_TAG&&"slide".equals(parser.getName())){
					if(last!=null){
						// make the region
						if(regionVec.size()>0){
							RecordEntry[] regions=new RecordEntry[regionVec.size()];
							for(int i=0;i<regions.length;i++) {
								regions[i]=(RecordEntry)regionVec.elementAt(i);
							}
							last.regions=regions;
						}
						slideVec.addElement(last);
						last=null;
						regionVec.removeAllElements();
					}
				}
			}
		}catch(Exception x){}
		return slideVec;
	}
	
	// ----------------------------------------------------------------------------
	// interface methods
	
	/**
	 * Advance frames
	 */
	static final void tickAll() {
		if(!started)return;
		for(int i=0;i<2;i++) {
			if(hasInstance(i)) {
				synchronized(locks[i]) {
					SlideshowLoader st=instances[i];
					if(st==null) continue;
					if((!st.active)) continue;
					
					if(st.active && st.slides!=null && st.slides.size()>0){
						// proceed with calculations
						synchronized(st.coords){
							// determine if the user has clicked
							if(st.pendingClick!=null){
								// go get it and null-out
								int[] clickPoint=st.pendingClick;
								st.pendingClick=null;
								
								// take picture of current to avoid concurrency
								RecordData slide=st.currentSlide;
								if(st.active && !st.closing && slide!=null && clickPoint!=null && clickPoint.length==2){
									int xClick=clickPoint[0];
									int yClick=clickPoint[1];
									
									// search the clickpoint for a link
									RecordEntry entry=null;
									if(slide.regions!=null){
										searchLoop: for(int k=0;k<slide.regions.length;k++){
											RecordEntry region=slide.regions[k];
											if(region==null)continue;
											boolean contains=
												(xClick>=region.x) &&
												(xClick<=region.right) &&
												(yClick>=region.y) &&
												(yClick<=region.bottom)
												;
											if(contains){
												entry=region;
												break searchLoop;
											}
										}
									}
									
									// do stuff with clicked region
									if(entry!=null && entry.link!=null){
										String open=entry.link;
										if(open.startsWith(Keys.commandPrefix)){
											try{
												String type=open.substring(Keys.commandPrefix.length());
												if("close".equals(type)){
													st.reset(false);
												}
											}catch(Exception x){x.printStackTrace();}
										}else{
											String events=""+slide.name;
											try{
												if(entry.tag!=null){
													events=events+","+entry.tag;
												}
											}catch(Exception x){x.printStackTrace();}
											
											StreamUtil.logEvent("",events);
											
//											 open in a browser
StreamUtil.openUrl(open);
											
											if(st.slotIndex==1){
												// the popup closes after a click
												st.reset(true);
												
											}
										} // end region is link
									} // end found the region
								} // nonnull clickpoint
							} // end the click-handling code
							
							// move on to the next slide when one is due
							st.advance();
							
							// ---- DO POSITIONING ----
							try{
								synchronized(locks[st.slotIndex]){
									if(st.active) {
									switch(st.phase){
										// waiting to show
										case 0:{
											// wait for the rest time and for the image to be loaded
											if(Math.abs(System.currentTimeMillis()-st.lastShownTime)<(st.restSeconds*1000L)) break;
											if(!(st.currentSlide!=null && st.currentSlide.image.isLoaded()))break;
											DownloadQueue image=st.currentSlide.image;
											// set advance vector
											st.coords[2]=image.getWidth();
											st.coords[3]=image.getHeight();
											if((st.slideDirection!=0)&&(st.slideDirection!=1)){
												// horiz. scroll
												st.axisIndex=0;
												switch(st.slideDirection){
													case 2:
													{
														st.coords[0]=-(st.coords[2]+1);
														st.coords[1]=0;
														st.endPos=st.reversed?st.coords[0]:(Keys.screenWidth+1);
														st.forward=true;
													}
													break;
													case 3:
													{
														st.coords[0]=-(st.coords[2]+1);
														st.coords[1]=Keys.screenHeight-st.coords[3];
														st.endPos=st.reversed?st.coords[0]:(Keys.screenWidth+1);
														st.forward=true;
													}
													break;
													case 4:
													{
														st.coords[0]=Keys.screenWidth+1;
														st.coords[1]=0;
														st.endPos=st.reversed?st.coords[0]:(-(st.coords[2]+1));
														st.forward=false;
													}
													break;
													case 5:
													{
														st.coords[0]=Keys.screenWidth+1;
														st.coords[1]=Keys.screenHeight-st.coords[3];
														st.endPos=st.reversed?st.coords[0]:(-(st.coords[2]+1));
														st.forward=false;
													}
													break;
												}
												// final x position
												switch(st.alignMode){
													case 0:
													{
														// left -- no coordinate
														st.targetPos=0;
													}
													break;
													case 1:
													{
														// right
														st.targetPos=(Keys.screenWidth-st.coords[2]);
													}
													break;
													case 2:
													{
														// centered
														st.targetPos=(Keys.screenWidth-st.coords[2])>>1;
													}
													break;
												}
											}else{
												// vertical scroll
												st.axisIndex=1;
												// horiz alignment
												switch(st.alignMode){
													case 0:
													{
														// left -- no coordinate
														st.coords[0]=0;
													}
													break;
													case 1:
													{
														// right
														st.coords[0]=(Keys.screenWidth-st.coords[2]);
													}
													break;
													case 2:
													{
														// centered
														st.coords[0]=(Keys.screenWidth-st.coords[2])>>1;
													}
													break;
												}
												// adv. coordinate
												if(st.slideDirection==0){
													st.coords[1]=-(st.coords[3]+1);
													st.targetPos=0;
													st.forward=true;
												}else{
													st.coords[1]=Keys.screenHeight+1;
													st.targetPos=Keys.screenHeight-st.coords[3];
													st.forward=false;
												}
												st.endPos=st.coords[1];
											}
											// center it on the popup
											if(st.slotIndex==1){
												int yCentered=(Keys.screenHeight-st.coords[3])/2;
												if((st.slideDirection==0)||(st.slideDirection==1)){
													st.targetPos=yCentered;
												}else{
													st.coords[1]=yCentered;
												}
											}
											st.accumulatedSpeed=0L;
											st.phase=2;
										}
										break;
										
										// waiting to be hidden
										case 1:{
											st.beginTransition();
										}
										break;
										
										// animating IN
										case 2:{
											st.stepTransition(true);
										}
										break;
										
										// animating OUT
										case 3:{
											st.stepTransition(false);
										}
										break;
									}
									}
								}
							}catch(Exception x){
								x.printStackTrace();
							}
							if((st.view!=null) && ((st.view.getX()!=st.coords[0])||(st.view.getY()!=st.coords[1]))){
								// move the view to the new position
								st.view.setPosition(st.coords[0],st.coords[1],Graphics.TOP|Graphics.LEFT);
								st.view.restorePosition();
							}
						}
					}else if(st.active&&(st.slotIndex==1)){
						synchronized(locks[st.slotIndex]) {
							// stop the popup if no slides arrived in time
							if(st.active && (Math.abs(System.currentTimeMillis()-st.activatedTime)>5000L)){
								st.reset(true);
							}
						} // end sync
					} // end if I should draw
				} // end outer lock
			}
		}
	}
	
	/**
	 * Logs the impressions and releases all instances
	 */
	static final void releaseAll() {
		if(!started)return;
		for(int i=0;i<2;i++)
		{
			if (hasInstance(i))
			{
				synchronized (locks[i])
				{
					SlideshowLoader st = instances[i];
					if (st == null) continue;
					synchronized (locks[st.slotIndex])
					{
						synchronized (locks[st.slotIndex])
						{
							try{
								if(st.impressions.size()>0){
									Enumeration keys=st.impressions.keys();
									while(keys.hasMoreElements()){
										String key=(String)keys.nextElement();
										String count=(String)st.impressions.get(key);
										if(StreamUtil.parseInt(count,0)>0){
											StreamUtil.logEvent("",""+key+","+count);
										}
									}
								}
							}catch(Throwable x){
								x.printStackTrace();
							}
							st.impressions.clear();
						}

						st.releaseView();
						if(st.slides!=null){
							for(int j=0;j<st.slides.size();j++){
								try{
									((RecordData)st.slides.elementAt(j)).image.release();
								}catch(Exception x){}
							}
							st.slides=null;
						}
					}

					instances[i]=null;
				}
			}
		}
	}

	// ----------------------------------------------------------------------------
	// callback methods

	/**
	 * Callback that receives the point clicked
	 */
	@Override
	public final void onResult(Object clickPoint){
		try{
			if(clickPoint!=null){
				pendingClick=(int[])clickPoint;
			}
		}catch(Exception x){x.printStackTrace();}
	}
}
