/*
 * Runs the program's analyses from one held Parameters object. A configuration is read into that
 * object, which is then handed to a Stratum from Stratum.getInstance for plain analysis,
 * sample-plot simulation, simulated-annealing reconstruction, or a two-stage simulation study. For
 * the study's reference values to be used, calcTrueValues must run before calcReplications.
 * calcTrueValues stores the means of its big plots in trueStatistics, and calcReplications swaps
 * them in once and then clears the field. Most methods dereference param, so createParameters or
 * readConfigurationFile must have set it first.
 */
package velvadex.mon.crancod;

import java.util.Locale;
import java.util.ResourceBundle;



/**
 * Implements iController. It holds the current parameters, the Stratum last fetched by a run, and
 * the owning Crancod window, which supplies the protocol frame, the file dialog and the title.
 */
public class cController implements iController {

	/**
	 * Null until createParameters or readConfigurationFile sets it. It goes back to null when
	 * reading fails or setParameterNull is called, and checkParameterState reports whether it is
	 * set.
	 */
	private Parameters param = null;
	/**
	 * Set only by the run methods, so getStratum, getPlotListSize, destroyStratum and
	 * checkForRectangle need a run first.
	 */
	private Stratum block;
	private Crancod crancod;
	/** Means of the last True values run, the reference of the Replications that follow it. */
	private Statistics trueStatistics;

	public cController(Crancod xcrancod) {
		crancod = xcrancod;
	}

	/**
	 * Spatial analysis is on for any nonzero mode. Correlation functions also need positive steps,
	 * step width and kernel width. Example: mode 1, 20 steps, width 0.5, kernel 0 gives spatial
	 * true and corr false.
	 */
	public void analyse() {

		boolean spatial = (param.getAnalysisMode() != 0);
		boolean corr = (param.getNumberSteps() > 0) && (param.getStepWidth() > 0) && (param.getKernelWidth() > 0)
				&& (param.getAnalysisMode() != 0);

		block = Stratum.getInstance(spatial, corr);
		// Initialised with the same two flags used to fetch the instance.
		block.initialiseStratum(spatial, corr);

		block.clearPlotList();
		block.analyse(param, crancod.getProtocolInternalFrame());
	}

	/**
	 * Builds the species array the Statistics objects are sized from: 0 first, then each species
	 * chosen for correlation. Chosen species 3 and 7 give {0, 3, 7}, and none chosen gives {0}.
	 */
	public int[] getSpeciesForSpecialAnalysis() {

		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] SpeciesList = new int[numberSpecies];

		SpeciesList[0] = 0;

		for (int i = 0; i < param.getSpeciesForCorrSize(); i++) {
			SpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		return SpeciesList;

	}

	/**
	 * Correlation steps and origin are zeroed first. Each replication is simulated in two stages
	 * and characterised. The replications are then analysed once per edge-correction code 0 to 5,
	 * and each code's statistics are written separately.
	 */
	public void calcReplications(int choice) {

		int rep = 1;
		param.setOrigin(0);
		param.setStepWidth(0);
		param.setKernelWidth(0);
		param.setNumberSteps(0);

		SamplingParameters samParam = new SamplingParameters();
		samParam.setReplications(rep);
		samParam.setSamplingMethod(0);
		// The neighbour configuration is copied from param into the sampling settings before
		// Statistics is built from them.
		samParam.setNeighboursCFG(param.getNeighbourPosition(), param.getNeighbourSpecies(),
				param.getNeighbourDimension(), param.getNeighbourTdThD());
		Statistics statistics = new Statistics(samParam, getSpeciesForSpecialAnalysis());

		if (param.getWriteProtocol()) {
			statistics.registerObserver(crancod.getProtocolInternalFrame());
		}

		// Kept because the replication pass overwrites the path name in param with this base plus
		// an index.
		String nameorg = param.getPathName();
		// Passed both to simulateReplications2 and to the output call, so it appears in every
		// written result.
		int windowSize = 100;


		for (int k = 0; k < 1; k++) {

			for (int j = 0; j < rep; j++) {
				Process simplot = new Process (param);
				simplot.initialiseTreeList (true, false);
				simplot.simulateReplications1 (j, choice, 250.);
				block = Stratum.getInstance(true, false);
				block.clearPlotList();
				
				block.add (simplot);

				// Only the first replication fixes the species list in statistics.
				if (j == 0 && k == 0) {
					block.analyseInputData();
					statistics.setSpeciesList(block.getSpeciesList());
				}

				// The second stage replaces the plot in the list, so the list is cleared and
				// analysed again before characterisation.
				simplot.simulateReplications2 (nameorg, windowSize, j);
				block.clearPlotList();
				block.add(simplot);
				
				block.analyseInputData();
				

				block.characteriseInputData(param);
				
			}


			// The simulated pattern, analysed once, gives the population values; after True values
			// the means of their big plots take their place.
			block.initialiseStratum(true, true);
			block.analyseReplications(param, crancod.getProtocolInternalFrame());
			statistics.transferPopulationStatistics(block, param);
			// Consumed once: a later calcReplications without a new calcTrueValues keeps the
			// simulated pattern's own population values.
			if (trueStatistics != null) {
				statistics.swapTrueValuesWithMeans(trueStatistics);
				trueStatistics = null;
			}

			for (int j = 0; j < 6; j++) {
				// Reset for each edge-correction code j, so each output holds only that code's
				// replications.
				statistics.initialiseEstimators();
				
				param.setEdgeCorrection(j);
				for (int i = 0; i < rep; i++) {
				
					System.out.println ("Fenster: " + windowSize + " Schätzer: " + j + " Replikation: " + i + " von " + rep);
					// The base "plot" with i = 0 gives "plot0". After the loop, param keeps the
					// last such name.
					param.setPathName (nameorg + Integer.toString (i));
					block = Stratum.getInstance (true, false);
					block.initialiseStratum(true, true);
					block.analyseReplications(param, crancod.getProtocolInternalFrame ());
					statistics.processReplicationValues(block.getSpatialAnalyser(), block.getNonSpatialAnalyser(),
							param.getSpeciesForCorrSize() + 1);
					
				}

				// Writes with the code j, the window size, 0 and the suffix "_proc".
				statistics.calcFinalStatsAndWriteOutputs(param, j, windowSize, 0, "_proc");
				
			}

			windowSize += 10;

		}


	}


	/**
	 * Simulates 100 big plots with edge correction 3 and correlation steps off, and accumulates
	 * each plot's values. The resulting means are left in trueStatistics for the next
	 * calcReplications.
	 */
	public void calcTrueValues(int choice) {

		int rep_big = 100;
		SamplingParameters samParam = new SamplingParameters();
		samParam.setReplications(rep_big);
		samParam.setSamplingMethod(0);

		Statistics statistics = new Statistics(samParam, getSpeciesForSpecialAnalysis());

		if (param.getWriteProtocol()) {
			statistics.registerObserver(crancod.getProtocolInternalFrame());
		}

		param.setEdgeCorrection(3);

		param.setStepWidth(0);
		param.setKernelWidth(0);
		param.setNumberSteps(0);

		for (int j = 0; j < rep_big; j++) {

			Process bigplot = new Process(param);
			bigplot.initialiseTreeList (true, false);


			bigplot.simulateReplications1 (j, choice, 1000.);
			
			block = Stratum.getInstance(true, false);

			block.clearPlotList();
			block.add (bigplot);
			
			block.analyseInputData();

			block.characteriseInputData(param);

			if (j == 0) {
				statistics.setSpeciesList(block.getSpeciesList());
			}

			block.analyseBigPlots (param, crancod.getProtocolInternalFrame());
			// The first big plot gives the population values that the estimators are sized from.
			if (j == 0) {
				statistics.transferPopulationStatistics(block, param);
				statistics.initialiseEstimators();
			}

			System.out.println("Großes Fenster: " + " Replikation: " + j + " von " + rep_big);
			// The species count passed here, size plus 1, matches the length of the array from
			// getSpeciesForSpecialAnalysis.
			statistics.processReplicationValues (block.getSpatialAnalyser(), block.getNonSpatialAnalyser(),
					param.getSpeciesForCorrSize() + 1);

		}
		// The means cover all 100 plots; the object itself becomes the stored reference.
		statistics.calcMeans();
		trueStatistics = statistics;




	}


	/**
	 * Sets static generator state in Numeric to fixed values before simulations.
	 */
	public void initialiseRandomNumberGenerator() {
		Numeric.setIdum(-5);
		Numeric.setPoidevOldm(-1.);
		Numeric.setGasdevIset(0);
	}

	public void loadConfiguation() {
		crancod.loadConfigurationFile();
		// The title is only updated when parameters exist.
		if (param != null) {
			crancod.changeApplicationTitle(param.getPathName());
		}
	}

	public void refreshLanguage(Parameters param) {

	}

	/**
	 * Analyses the replications into block and builds a Reconstruction. If initialise succeeds, it
	 * writes a localised heading and runs annealing once per replication against block's plots.
	 * The edge correction is saved and restored, and the maximum neighbour is zeroed before and
	 * after.
	 */
	public void startSimuAnneal() {

		int edgeCorrection = param.getEdgeCorrection();
		param.setMaxNeighbour(0);
		boolean spatial = (param.getAnalysisMode() != 0);
		// Unlike analyse, corr here does not also require a nonzero analysis mode.
		boolean corr = (param.getNumberSteps() > 0) && (param.getStepWidth() > 0) && (param.getKernelWidth() > 0);

		
		block = Stratum.getInstance (spatial, corr);
		block.initialiseStratum(spatial, corr);
		
		block.analyseReplications(param, crancod.getProtocolInternalFrame());
		crancod.toggleVisualisationVisible(false);

		Reconstruction reconstruction = new Reconstruction (param, crancod.getProtocolInternalFrame ());

		reconstruction.initialiseTreeList(true, true);

		if (param.getWriteProtocol ()) {
			reconstruction.registerObserver (crancod.getProtocolInternalFrame ());
			reconstruction.registerSpatialAnalyser (crancod.getProtocolInternalFrame ());
			reconstruction.registerCorrAnalyser (crancod.getProtocolInternalFrame ());
		}

		if (reconstruction.initialise()) {

			Locale locale = param.getLocale ();
			String Text = java.util.ResourceBundle.getBundle ("MyResource", locale).getString ("Reconstruction");
			Text = Util.writeHeadingProtocolFile (Text);
			reconstruction.notifyObservers (Text, false);
			reconstruction.writeReconstructionParameters ();



			// The same 0-first species array that getSpeciesForSpecialAnalysis builds.
			int numberSpecies = param.getSpeciesForCorrSize() + 1;
			int[] SpeciesList = new int[numberSpecies];

			SpeciesList[0] = 0;
			
			for (int i = 0; i < param.getSpeciesForCorrSize(); i++) {
				SpeciesList[i + 1] = param.getSpeciesForCorr(i);
			}

			int rep = reconstruction.getReplications();
			SamplingParameters samParam = new SamplingParameters();
			samParam.setReplications(rep);

			Statistics recoStatistics = new Statistics (samParam, SpeciesList);

			
			
			// The observed block's population values become the reference for all annealing
			// replications.
			recoStatistics.transferPopulationStatistics (block, param);
			recoStatistics.initialiseEstimators();

			for (int i = 0; i < rep; i++) {

				reconstruction.performSimulatedAnnealing (i, block.getPlotList (), recoStatistics);
				// The tree list is cleared after each run, so the next replication does not start
				// from this run's trees.
				reconstruction.clearTreeList ();

			}




		}
		param.setMaxNeighbour(0);
		param.setEdgeCorrection(edgeCorrection);
	}

	/**
	 * Analyses the replications, then builds the sampler from the first plot and the block's
	 * maximum DBH. Sample plots are created only when initialise returns settings. Origin and edge
	 * correction are restored at the end.
	 */
	public void simulateSamples() {

		boolean spatial;
		boolean corr;
		int origin = param.getOrigin();
		int edgeCorrection = param.getEdgeCorrection();
		param.setMaxNeighbour(0);

		spatial = (param.getAnalysisMode() != 0);
		corr = (param.getNumberSteps() > 0) && (param.getStepWidth() > 0) && (param.getKernelWidth() > 0);

		block = Stratum.getInstance(spatial, corr);
		block.initialiseStratum(spatial, corr);

		block.analyseReplications (param, crancod.getProtocolInternalFrame());
		crancod.toggleVisualisationVisible (false);

		// Throws ClassCastException when plot 0 is not a RectangularPlot; checkForRectangle lets
		// callers test for this first.
		RectangularPlot plot = (RectangularPlot) block.getPlot(0);
		Isis waldsim = new Isis(plot, param, block.getMaxDBH());
		if (param.getWriteProtocol()) {
			waldsim.registerObserver(crancod.getProtocolInternalFrame());
		}

		SamplingParameters samParam = waldsim.initialise();
		if (samParam != null) {
			if (samParam.getReconstruction()) waldsim.setReconstruction(true);

			waldsim.createSamplePlots(block, crancod.getProtocolInternalFrame());
		}

		param.setMaxNeighbour(0);
		param.setOrigin(origin);
		param.setEdgeCorrection(edgeCorrection);
		System.gc();
		
	}

	public String getPathName() {
		return param.getPathName();
	}

	public Locale getLocale() {
		// British English is the fallback while no parameters exist.
		Locale locale = new Locale("en", "GB");
		if (param != null) {
			locale = param.getLocale();
		}
		return locale;
	}

	public boolean checkParameterState() {
		boolean there = false;
		if (param != null) {
			there = true;
		}
		return there;
	}

	/**
	 * Creates fresh parameters and reads the file chosen in a localised dialog. A false read or
	 * any exception leaves param null, so checkParameterState then returns false.
	 */
	public boolean readConfigurationFile() {
		boolean answer = false;
		try {
			createParameters();
			answer = param.ReadCFGfile(crancod.setImportCFGFile(java.util.ResourceBundle.getBundle("MyResource",
					getLocale()).getString("Load_Configuration_File..."), getLocale()));
			if (answer == false) {
				param = null;
			}
			;
		} catch (Exception e) {
			param = null;
		}
		;
		return answer;
	}

	public void registerParameterObservers(ProtocolInternalFrame protocol) {
		// Observers are only registered when protocol writing is on.
		if (param.getWriteProtocol()) {
			param.registerObserver(protocol);
		}
		;
	}

	public Parameters getParameters() {
		return param;
	}

	public void writeConfigurationFile() {
		param.writeCFGfile();
	}

	public void setParameterNull() {
		param = null;
	}

	public Stratum getStratum() {
		return block;
	}

	public double getDimensionVisX() {
		return param.getDimensionVisX();
	}

	public double getDimensionVisY() {
		return param.getDimensionVisY();
	}

	public double getAnalysisMode() {
		return param.getAnalysisMode();
	}

	public void destroyStratum() {
		block.clearPlotList();
	}

	public void createParameters() {
		param = new Parameters();
	}

	public int getPlotListSize() {
		return block.getPlotListSize();
	}

	/**
	 * Needs block to hold at least one plot.
	 */
	public boolean checkForRectangle() {
		boolean rectangle = false;
		if (block.getPlot(0) instanceof RectangularPlot) {
			rectangle = true;
		}
		return rectangle;
	}
}
