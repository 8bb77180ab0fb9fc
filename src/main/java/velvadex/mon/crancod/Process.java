package velvadex.mon.crancod;

import java.util.ArrayList;

/** <p>Class Process</p>
 * <p> Functions to simulate marked point process and assign marks to the tree individuals </p>
 */

public class Process extends RectangularPlot {
	/** Poisson Intensity per square meter.*/	double lambda = 0.02;
	/** minimal DBH for simulations of marks*/		double DBHmin = 5.00;
	/** Expectation-Vector for Distribution of diameter at breast height*/		double[] dg = new double[2];
	/** true, if marks of the points must depend on each other*/		boolean assignDependent = true;
	/** value of the distance parameter for dependent binary marks*/		double r0 = 5.70;
	/** Probability P for independent binary marks*/		double p = 0.55;
	/** hard-core distance of the Matern hard-core process*/		 double hardcore = 5.50;
	/** cluster radius of the Matern cluster process*/		double hc = 5.0;
	/** mean of the conditional Poisson process */		double my=6.5;
	 Parameters param;    


/**
 * Creates a Process with a given set of parameters
 * 
 */    

	 
    public Process (Parameters xparam)
    {
        this.dg[0] = 60.02;
        this.dg[1] = 27.80;
        param = xparam;
    }
    
    /*
     * Simulates the point coordinates with the process selected by choice
     * 
     */
    
    public void simulateCoordinates (int choice){
       // Every createTree call below receives the largest of the three neighbour settings.
       int dimension = Math.max(param.getNeighbourPosition(), param.getNeighbourSpecies());
          dimension = Math.max(dimension, param.getNeighbourDimension());
       // 0 ... Poisson Process
       // 1... Independent Matern Hard Core Process
       // 2... Matern Cluster Process
       if (choice == 0){
          simulatePoissonCoordinates (dimension);
       }
       else if (choice == 1){
          simulateMaternHardCoreCoordinates (dimension);
       }
       else // This is for the case choice = 2!!
       {
        int NTrees=0;
          // Redraws until at least one tree results. The count is passed to the cluster simulation
          // as its mean cluster size.
          while (NTrees<=0){ NTrees=Numeric.poidevStoyan2(my,param);}
          simulateMaternClusterCoordinates(NTrees, dimension);
       }
    }
    
    /** simulation of homogeneous Poisson process 
     *  */
    
    public void simulatePoissonCoordinates (int dimension){
    	// The expected count is lambda times plot area, e.g. 0.02 * 100 * 100 = 200 trees.
    	int nPts = Numeric.poidevStoyan2(lambda * this.getXmax() * this.getYmax(),param);
    	SpatialTree S;
    	double rep;
    	for (int i = 0; i < nPts; i++)
    	{
            S = (SpatialTree) this.createTree(dimension, param.getDefNeighbourSpec() +1);
    		S.setX(this.getXmax() * Numeric.prandom(param));
    		S.setY(this.getYmax() * Numeric.prandom(param));
    		S.setTreeNumber(i+1);
    		S.setPlotNumber(this.getNumber());
    		rep = this.calcRepFactor(S.getDBH());
			for (int j = 0; j<  S.getRepFactorLength() ;j++)
			{
				S.setRepFactor(j,param.getDefNeighbourSpec(),rep);
			} 
            S.setTrans(0);
    		this.add(S);
    	}	 
    }
    /**
     * Simulation of a Matern hard-core process
     *
     */
    
      public void simulateMaternHardCoreCoordinates (int dimension)
      {
        
          // l starts as the exclusion disc area, pi*hardcore^2. With the defaults that is about
          // 95.0, and 95.0*0.02 ≈ 1.90, so the simulation runs only once lambda*l is brought below
          // 1.
          double l = Math.PI*hardcore*hardcore;
          if(l * lambda < 1){
           // Replaces l with the starting intensity whose survivors after thinning have intensity
           // lambda, from lambda = (1-exp(-l0*area))/area. It is finite only while l*lambda < 1,
           // hence the check above.
           l = -Math.log(1-l * lambda)/l;
           // The window is widened by hardcore on every side, so points just outside the plot can
           // still thin points inside it. Those outer points are dropped below.
           double  hs0=l*(this.getXmax()+2*hardcore)*(this.getYmax()+2*hardcore);
           double sz=0.0;
           int n=0;
           // Sums unit-rate exponential gaps until they exceed hs0, so n is one more than the
           // arrival count of a Poisson process with mean hs0.
           while (sz<=hs0)
           {
            sz=sz-Math.log(Numeric.prandom(param));
            n++;
           }
          double[] Hx=new double [n];
          double[] Hy=new double [n];
          double[] Ha=new double [n];
          double[] Hb=new double [n];    
          for (int i=0;i<n;i++){
              //jeden bod (n) generovan je rasnomerne na poligonu             
              Hx[i]=(Numeric.prandom(param))*(this.getXmax()+2*hardcore)- hardcore; 
              Hy[i]=(Numeric.prandom(param))*(this.getYmax()+2*hardcore)- hardcore;
              //Hx,Hy su koordinate "i"tog bodu
              Ha[i]=Numeric.prandom(param);
              //mark on every point ie. "thining"
              Hb[i]=1; 
          }  
          for (int i=0;i<n;i++) {
              double hxi=Hx[i];
              double hyi=Hy[i];         
              double hai=Ha[i];
              // For every pair closer than hardcore, the point with the larger mark Ha is removed.
              // A removed point can still remove others, since Hb is not checked here.
              for (int j=0;j<n;j++) {   
                  // j --> koordinate bodu koji vrsi "thining" 
                    if ( i!=j && Math.pow((hxi-Hx[j]),2)+Math.pow((hyi-Hy[j]),2)< (hardcore*hardcore) ) 
                        if (hai<Ha[j]){
                            Hb[j]=0;//weg point jenog koga gledamo kao centar 
                        } 
                        else { // Hai >= Ha[j]
                            Hb[i]=0;//weg point j --> thins j-ti tacka
                        }
              }                      
          }
          int HN=0;
          for (int i=0;i<n;i++) {
              // Hb holds only 1 or 0, so > 0.5 tests for a kept point. Tree numbers count only
              // points kept inside the plot, so they run 1, 2, 3, ... without gaps.
              if (Hb[i] > 0.5)
                  if (Hx[i]>=0 && Hx[i]<=this.getXmax() && Hy[i]>=0 && Hy[i]<=this.getYmax()){
                      HN= HN +1;
                      SpatialTree S = (SpatialTree) this.createTree(dimension, param.getDefNeighbourSpec() +1);
                      S.setX(Hx[i]);
                      S.setY(Hy[i]);
                      S.setTreeNumber(HN);
                      S.setPlotNumber(this.getNumber());
                      double rep =  this.calcRepFactor(S.getDBH());
                      for (int j = 0; j<  S.getRepFactorLength() ;j++){
                          S.setRepFactor(j,param.getDefNeighbourSpec(),rep);
                      } 
                      S.setTrans(0);
                      this.add(S);
                   }
          }                    
        }  
          else System.out.println("Falsche Parameter f\u00fcr den Matern Hard-Core Prozess.");
        }
    
    /**
     * Matern Cluster Model
     * 
     * lp ... Intensity of the parent process (PP)
     * lambda ... over all intensity
     * my ... mean of the conditional Poisson process
     * 
     **/
    
     public void simulateMaternClusterCoordinates (double my, int dimension){
        // Parent intensity is lambda divided by the mean cluster size, so parents times daughters
        // per parent give lambda, e.g. 0.02/6.5 ≈ 0.0031 per square metre.
        double lp = lambda / my;
        // Parents are placed on the window widened by hc on each side, so clusters centred just
        // outside still put daughters inside.
        double HS0=lp*(this.getXmax()+2*hc)*(this.getYmax()+2*hc);
        System.out.println("HS0: "+HS0+" lp: "+lp+" lambda: "+lambda+" my: "+my+" hc: "+hc+" getXmax: "+this.getXmax()+" getYmax: "+this.getYmax());
        double sz=0;
        int n=0;
        while (sz <= HS0){
            sz=sz-Math.log(Numeric.prandom(param));
            n=n+1;
        }
        double[] HX = new double[n];
        double[] HY = new double[n];
        for (int i=0;i<n;i++){
    // Uniformly distributed on the enlarged window
             HX[i]=(Numeric.prandom(param))*(this.getXmax()+2*hc)-hc;
             HY[i]=(Numeric.prandom(param))*(this.getYmax()+2*hc)-hc;
        }
     int hn=0; 
     for (int i=0;i<n;i++)
        {double sc=0;
          // Uses the same exponential-gap count as for the parents. hcn is one more than a Poisson
          // draw with mean my, so every parent gets at least one daughter.
          int hcn=0;
         // number of daughter points of parent i
          while (sc <= my)
                {
                 sc=sc-Math.log(Numeric.prandom(param));
                 hcn=hcn+1;
               }
         // daughter points uniformly distributed in the disc around the parent
         for (int j=0;j<hcn;j++)
            {
             boolean hbb=true;
             while (hbb)
               {
                // Rejection sampling: a point drawn in the square of side 2*hc is kept only inside
                // the disc. This accepts about pi/4 ≈ 78.5% of draws and gives a uniform point in
                // the disc.
                double hcx=Numeric.prandom(param)*hc*2-hc;
                double hcy=Numeric.prandom(param)*hc*2-hc;   
                if (hcx*hcx+hcy*hcy < hc*hc)
                  {hbb=false;
                   hcx=hcx+HX[i];
                   hcy=hcy+HY[i];
                   // Daughters outside the plot are discarded; hn numbers only the kept ones.
                   if (hcx>=0 && hcx<=this.getXmax() && hcy>=0 && hcy<=this.getYmax())
                  {
                   hn=hn+1;
                   SpatialTree S = (SpatialTree) this.createTree(dimension, param.getDefNeighbourSpec() +1);
                   S.setX(hcx);
                   S.setY(hcy);
                   S.setTreeNumber(hn);
                   S.setPlotNumber(this.getNumber());
                   double rep = this.calcRepFactor(S.getDBH());
                    for (int k = 0; k< S.getRepFactorLength() ;k++)
                    {
                     S.setRepFactor(k,param.getDefNeighbourSpec(),rep);
                    }
                   S.setTrans(0);
                   this.add(S);// Ende von den Points die in der aktuelle Window liegen
                   }
               } 
            } 
         } 
        }     
     } 

   /**
    * assigns marks to all created points
    */
      
    public void assignBinaryMarks(){
        // Dependent marks use the field r0 and k = 1.
        if (assignDependent)
            assignDependentBinaryMarks(r0, 1);
        else 
            assignIndependentBinaryMarks();
    }
    
    
    /**
    *  assigns dependent binary marks: a point gets species 2, if more than k other points
    *  lie within distance r0 in both x and y (with periodic edge correction), otherwise species 1.
      */
   public void assignDependentBinaryMarks (double r0, int k){
       double dx;
       double dy;
       for (int i = 0; i < this.getTreeListSize(); i++){
           SpatialTree si = (SpatialTree) this.getTree(i);
           int counter = 0;
           for (int j = 0; j < this.getTreeListSize(); j++){
               if (i != j){
                   SpatialTree sj = (SpatialTree) this.getTree(j);
                   dx = Math.abs(si.getX() - sj.getX());
                   // Periodic edge correction: distance is taken around the torus. For example,
                   // with Xmax = 100, x = 2 and x = 97 are 5 apart, not 95.
                   if (dx > this.getXmax()/2) dx = this.getXmax() - dx;
                   // The neighbourhood is the square |dx| < r0 and |dy| < r0, not a disc.
                   if (dx < r0) {
                       dy = Math.abs(si.getY() - sj.getY());
                       if (dy > this.getYmax()/2) dy = this.getYmax() - dy;
                       if (dy < r0) counter++;
                   }
               }
           }
           int species = 0;
           // With k = 1 from assignBinaryMarks, a tree needs at least two neighbours to become
           // species 2.
           if (counter > k) species = 2;
           else species = 1;
           si.setSpecies (species);
           // dg is indexed by species-1, so species must be 1 or 2. DBH is redrawn until it is
           // positive.
           double DBH = 0;
           while (DBH <= 0) DBH =  Numeric.generateDBH(param, species, DBHmin, dg[species-1]);  
           
           si.setDBH(DBH);
           si.setHeightOrg(0);
       }
   }  
   /**
     * assigns independent binary marks
     */
      
    public void assignIndependentBinaryMarks(){
        for (int i = 0; i < getTreeListSize();i++){
            iTree si = this.getTree(i);
            double z = Numeric.prandom(param);
            int species = 1;
            // Species 1 with probability p, e.g. 55% at the default 0.55, otherwise species 2.
            if (z < p) species = 1;
            else species = 2;
            si.setSpecies(species);
            double DBH = 0;
            while (DBH <= 0) DBH =  Numeric.generateDBH(param, species, DBHmin, dg[species-1]);
            si.setDBH(DBH);
            si.setHeightOrg(0);
        }
    }
    
    /** <p> Function to get a second order stationary sample from a larger sample.</p>
     *
     */
    public void filterData(double a, double b){
        // Keeps the a by b window centred in the plot, e.g. Xmax = 100 and a = 50 give 25..75.
        // Points exactly on its edge are dropped.
        double mina = this.getXmax()/2 - a/2;
        double maxa = this.getXmax()/2 + a/2;
        double minb = this.getYmax()/2 - b/2;
        double maxb = this.getYmax()/2 + b/2;    
        ArrayList<SpatialTree> SmallWindow = new ArrayList<SpatialTree>();
        SmallWindow.clear();
        SpatialTree S;
        for (int i = 0; i < this.getTreeListSize(); i++){
            S = (SpatialTree) this.getTree(i);
            if ((S.getX() > mina) && (S.getX() < maxa) && (S.getY() > minb) && (S.getY() < maxb)){
                // Shifts kept points so the new window starts at 0; the tree objects themselves
                // are changed.
                S.setX(S.getX()-mina);
                S.setY(S.getY()-minb); 
                SmallWindow.add(S);
            }
        }
        // The list is cleared only after all kept trees are collected, since the loop above reads
        // from it.
        this.clearTreeList();
        for (int i=0; i<SmallWindow.size(); i++) {
            S =  SmallWindow.get(i);
            this.add(S);
        }
        // The plot size becomes a by b to match the shifted coordinates.
        this.setXmax(a);
        this.setYmax(b);
    }
    /** Flera replications
     * 
     */
    
    public void simulateReplications1 (int j, int  choice, double xymax){
        this.clearTreeList();
            
        this.setXmax(xymax);
        this.setYmax(xymax);
        
         this.setNumber(j);
    // neue Bäume fuer Process 1: verteilung auf dem Quadrat "XYMax" wird generiert    
         this.simulateCoordinates(choice);
    // choice=0:Poisson, =1:Independent Matern Hard Core, =2:Matern Cluster
    //Marks
        this.assignBinaryMarks();
    }
    
    public void simulateReplications2 (String nameorg, int a, int j){
        // Cuts the plot to the central a by a window before saving. Output names end in the
        // replication number, e.g. "run" and 3 give "run3".
        this.filterData (a,a); 
        param.setPathName(nameorg + Integer.toString(j));
        System.out.println("Dateiname:"+param.getPathName());
        this.saveDatFile(param, "");
        this.saveGeoFile(param,"");
    }
    
    
    
}
