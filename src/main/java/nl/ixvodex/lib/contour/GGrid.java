/*
 * Builds a padded rectangular grid of values and traces contour lines through it at requested
 * levels, adding each traced polyline to a GIsoLines collection. create or init copies the input
 * into arrays with one extra node on every side and sets node types, where type 0 excludes a node.
 * For each level, calculateIsolines marks every cell edge the level crosses in a flags array. It
 * traces first from edges where a line dead-ends, then from any marked edge still left, clearing
 * each edge as it is used. The helpers hand their results back through shared fields that the
 * caller reads right after each call. init or create must run before calculateIsolines, since the
 * arrays stay null until then.
 */
package nl.ixvodex.lib.contour;

public class GGrid {
	/**
	 * Node values in row-major order over the padded grid; margin nodes keep Java's default 0.0
	 * because create fills only the interior.
	 */
	private double[] values;
	/**
	 * Column and row positions of the padded grid (this and coordY); entry k belongs to padded
	 * column or row k, including the two extrapolated margin positions.
	 */
	private double[] coordX;
	private double[] coordY;
	/**
	 * Per-node type: 0 excludes the node from crossings and from min/max, 2 marks a node next to a
	 * type-0 node as resetTypeArray sets it, and 1 is any other node.
	 */
	private int[] types;
	/**
	 * Padded sizes, i.e. input width and height plus 2; count is their product and the length of
	 * values and types.
	 */
	private int countX;
	private int countY;
	private int count;
	/**
	 * Smallest and largest value over nodes with positive type after create; if no node qualifies
	 * they keep their earlier values, which start at -999999 and 999999.
	 */
	public double dMin;
	public double dMax;

	/**
	 * Results from calculateIsolineCheckNext and calculateIsolineNext4: the node whose edge the
	 * walk takes next and that edge's bit, 1 horizontal, 2 vertical.
	 */
	private int newPoint = 0;
	private int newDirection = 0;
	/**
	 * Point written by calculateIsolinePointCoordinates for its caller to copy out.
	 */
	private double interX = 0.0;
	private double interY = 0.0;
	/**
	 * Set by calculateIsolineExistBrunch: whether each of its two tested edge bits is present.
	 */
	private int stepEast = 0;
	private int stepEastSouthEast = 0;
	/**
	 * Results of calculateIsolinePoint: the next heading (1 to 4) and the node that, together with
	 * newPoint, bounds the edge to interpolate on.
	 */
	private int newClock = 0;
	private int pointInter = 0;


	public GGrid(){
		delete();
		dMin = -999999;
		dMax = 999999;
	}
	
	
	
  public void dispose(){
    delete();
  }
  
	
	/**
	 * Drops the arrays and zeroes the sizes; init calls it before allocating, so a grid can be
	 * rebuilt with new dimensions.
	 */
	private void delete(){
		values = null;
		types = null;
		coordX = null;
		coordY = null;
		countX = 0;
		countY = 0;
		count = 0;
	}

	/**
	 * Same as the six-argument create with no type mask, so only the margin is excluded.
	 */
	public final int create(int countX, int countY, double[] coordX, double[] coordY, double[] values){
		return create(countX, countY, coordX, coordY, values, null);
	}

	/**
	 * Lays out the grid through init, copies the input values row by row into the interior, then
	 * computes dMin and dMax. values holds countX*countY entries in row-major order; input (ii,
	 * jj) lands at (jj+1)*(countX+2)+ii+1, so with countX 3, input index 4, which is (1,1), goes
	 * to 2*5+2 = 12.
	 */
	public final int create(int countX, int countY, double[] coordX, double[] coordY, double[] values, int[] types){
		int valueCountX = countX + 2;
		int jj;
		
		if(init(countX, countY, coordX, coordY, types) == -1){
			return -1;
		}

		int count = 0;
		int start;
		int ii;
		for(jj = 0; jj < countY; jj++){
			start = (jj + 1) * valueCountX;
			for(ii = 0; ii < countX; ii++, count++){
				this.values[start + ii + 1] = values[count];
			}
		}

		int retVal = calculateMinMaxValues();
		return retVal;
	}


	// The grid is padded with one margin node on every side.
	public final int init(int countX, int countY, double[] coordX, double[] coordY, int[] types){
		// Allocates (countX+2)*(countY+2) nodes, copies the coordinates with one extrapolated
		// position at each end, builds the type array and applies the optional mask. It returns
		// the padded node count, and coordX and coordY need at least countX and countY entries.
		int ii;
		int jj;
		int valueCountX = countX + 2;
		int valueCountY = countY + 2;
		int start;
		int count = 0;
		int i1;
		int i2;
		int j1;
		int j2;
		int is;
		
		// i1/i2 and j1/j2 pick the neighbour used to extrapolate the margin positions; with a
		// single column or row they point at the same entry, so the margin position coincides with
		// it.
		if(countX < 2){
			i1 = 0;
		} else {
			i1 = 1;
		}
		is = valueCountX*valueCountY;

		if(countX < 2){
			i2 = 0;
		} else {
			i2 = countX - 2;
		}
		
		if(countY < 2){
			j1 = 0;
		} else {
			j1 = 1;
		}

		if(countY < 2){
			j2 = 0;
		} else {
			j2 = countY - 2;
		}

		delete();
		this.countX = valueCountX;
		this.countY = valueCountY;
		this.count = is;

		this.values = new double[this.count];
		this.types = new int[this.count];
		this.coordX = new double[this.countX];
		this.coordY = new double[this.countY];

		// The margin mirrors the first and last spacing: coordX {0, 10, 30} becomes {-10, 0, 10,
		// 30, 50}.
		this.coordX[0] = coordX[0] - (coordX[ i1]-coordX[0]);

		for(ii = 0; ii < countX; ii++){
			this.coordX[ii + 1] = coordX[ii];
		}
		this.coordX[valueCountX - 1]	= coordX[countX - 1] +
																	(coordX[countX - 1]-coordX[i2]);

		this.coordY[0] = coordY[0] - (coordY[ j1]-coordY[0]);

		for(jj = 0; jj < countY; jj++){
			this.coordY[jj + 1] = coordY[jj];
		}
		this.coordY[valueCountY - 1]	= coordY[countY - 1] +
																	(coordY[countY - 1]-coordY[j2]);

		// Types are built before the mask is copied, so type 2 reflects only the outer margin.
		// Only a mask entry of exactly 0 changes a node; any other value leaves its type as set.
		resetTypeArray();
		if(types != null ){
			count = 0;
			for(jj = 0; jj < countY; jj++){
				start = (jj + 1) * valueCountX;
				for(ii = 0; ii < countX; ii++, count++){
					if(types[count] == 0){
						this.types[start + ii + 1] = 0;
					}
				}
			}
		}
		return is;
	}


	/**
	 * Traces contours[0] through contours[countContours-1] one level after another and returns
	 * countContours. The flag and coordinate buffers are sized to the node count and reused for
	 * every level and every line.
	 */
	int calculateIsolines(GIsoLines lines, double[] contours, int countContours){
		double[] coordX;
		double[] coordY;
		int[] flags;
		int ii;

		coordX = new double[count];
		coordY = new double[count];
		flags = new int[count];


		for(ii = 0; ii < countContours; ii++){
			calculateIsoline(flags, coordX, coordY, contours[ii], lines);
		}
		return countContours;
	}


	/**
	 * Handles one level. The new GIsoLine is inserted before tracing, even if no line is found.
	 * Flags are cleared and crossings marked, then lines are traced from every edge
	 * calculateIsolineIsEnd reports as an end, and finally from whatever marked edges remain.
	 * Returns the point count reported by the second pass.
	 */
	private int calculateIsoline(int[] flags, double[] coordPosX, double[] coordPosY, double dValue, GIsoLines lines ){
		GIsoLine line;
		int i, countXMin1, countYMin1;
		int retVal = 0;
		
		countXMin1 = countX - 1;
		countYMin1 = countY - 1;
		
		line = new GIsoLine();

		line.dValue = dValue;

		lines.insertIsoline(line);

		// The shared flag buffer may still hold bits left over from the previous level.
		for(i=0;i<this.count;i++){
			flags[i]		= 0;
		}

		calulateIsoline2(flags, dValue, countXMin1, countYMin1);
		// End-started walks clear the edges they pass, so later scan positions on the same line
		// already find their flags at 0.
		for(int j = 0; j < this.countY; j++ ){
			for(int i2 = 0; i2 < this.countX; i2++){
				int pos = node(i2, j);
				int en ;
				if( ( en = calculateIsolineIsEnd(pos, flags) ) != 0 ){
					if( flags[ pos ]!= 0 ){
						retVal = getnCountLine( flags, coordPosX, coordPosY, dValue,
																		line, j, i2, pos, en);

					}
				}
			}
		}
		retVal = getnCountLine( flags, coordPosX, coordPosY, dValue, retVal, line );

		return retVal;
	}

	// Flag bit 1 marks a crossing on the edge to node+1, bit 2 on the edge to node+countX.
	private void calulateIsoline2(int[] flags, double dValue, int countXMin1, int countYMin1){

		// Marks each edge between two nonzero-type nodes whose ends lie on opposite sides of the
		// level. Margin nodes have type 0 and are skipped, so the +1 and +countX neighbours always
		// exist.
		int dPosX;
		double dhk;

		for(int j = 0; j < this.countY; j++){
			for(int i2 = 0; i2 < this.countX; i2++){
				dPosX = node(i2, j);
				if( this.types[dPosX] == 0){
					continue;
				}

				dhk = this.values[dPosX] - dValue;

				if( i2 != countXMin1 && this.types[ dPosX+1 ] != 0 ){
					if( dhk * (this.values[ dPosX+1 ]-dValue) < 0.0){
						flags[dPosX]		|= 1;
					}
				}
				// A zero product means one end equals the level, which counts as the upper side:
				// values 5 and 3 at level 5 mark the edge, while 5 and 7 do not.
				if( ( dhk*(this.values[ dPosX+1 ]-dValue))== 0.0f &&
					this.types[ dPosX+1 ]!= 0 ){


					if( ( dhk) == 0.0f &&
						this.values[dPosX+1 ]< dValue ) {
						flags[dPosX]			|= 1;
					}
					if( (this.values[dPosX+1 ]-dValue) == 0.0f && this.values[dPosX] < dValue ){
						flags[dPosX]			|= 1;
					}
				}

				// The last padded row has no row below it; the last column needs no such guard
				// here, since its nodes are margin and were skipped.
				if( (j != countYMin1 ) ){
					if( this.types[ dPosX+this.countX]!=0 ){
						if( dhk * (this.values[ dPosX+this.countX ]-dValue) < 0.0 ){
							flags[dPosX]		|= 2;
						}
					}
					if( ( dhk*(this.values[ dPosX+this.countX ]-dValue +0.0))== 0.0f &&
						this.types[ dPosX+this.countX ] != 0 ){
						if( ( dhk ) == 0.0f && this.values[ dPosX+this.countX ] < dValue ){
							flags[dPosX]			|= 2;
						}
						if( (this.values[dPosX+this.countX ]-dValue) == 0.0f && this.values[dPosX] < dValue ){
							flags[dPosX]			|= 2;
						}
					}
				}
			}
		}
	}


	/**
	 * Traces one line from the end edge at node i (column i2, row j): en 1 is the horizontal edge
	 * to i+1, en 2 the vertical edge to i+countX. The points go into gridCoordX/Y, become a GLine
	 * added to line, and the point count is returned.
	 */
	private int getnCountLine(int[] flags, double[] gridCoordX, double[] gridCoordY, double gridDValue, GIsoLine line, int j, int i2, int i, int en){
		int coordPos = 0;
		double dh;
		boolean bClosed;
		int countXTemp			= countX;
		double[] m_pCoordListX	= gridCoordX;
		double[] m_pCoordListY	= gridCoordY;
		double[] m_pValues		= this.values;
		double[] coordX			= this.coordX;
		double[] coordY			= this.coordY;
		int[] types				= this.types;
		int dClockNext, pd00, pd01;

		bClosed = false;

		// bClosed only decides whether the stored points are reversed: the cell on one side,
		// chosen by whether the edge's far node reaches the level, is checked, and 0 or 2 further
		// marks there flip the order.
		if(en == 1){
			dClockNext = 1;

			m_pCoordListY[ coordPos]			= coordY[j];
			m_pCoordListX[ coordPos]			= stepPointMargin( coordX[ i2 ], coordX[ i2+1 ] );

			pd00	= i+1;
			pd01	= i;

			dh = 0;
			if( m_pValues[ pd00 ] >= gridDValue ){
				dh += calculateIsolineCheckNext( flags,  pd01 - countXTemp,   1 ) + calculateIsolineCheckNext( flags, pd01 - countXTemp+1, 2 ) + calculateIsolineCheckNext( flags, pd01-countXTemp, 2 );

			}else{
				dh += calculateIsolineCheckNext( flags, pd01+countXTemp, 1 ) + calculateIsolineCheckNext( flags, pd01+1, 2 ) + calculateIsolineCheckNext( flags, pd01, 2 );
			}
			if( dh == 0 || dh == 2 )
				bClosed = true;
		}else{
			dClockNext = 2;

			m_pCoordListX[ coordPos]			= coordX[i2];
			m_pCoordListY[ coordPos]			= stepPointMargin( coordY[j], coordY[j+1] );

			pd00	= i+countXTemp;
			pd01	= i;

			if( m_pValues[pd00]<= gridDValue ){
				dh =	calculateIsolineCheckNext( flags, pd01 - 1 + countXTemp ,1 ) +
						calculateIsolineCheckNext( flags, pd01-1, 2 ) +
						calculateIsolineCheckNext( flags, pd01 - 1, 1 );
				if( dh == 0 || dh == 2 )
					bClosed = true;
			}else{
				dh = calculateIsolineCheckNext( flags, pd01+countXTemp ,1 ) +
						calculateIsolineCheckNext( flags, pd01+1, 2 ) +
						calculateIsolineCheckNext( flags, pd01, 1 );
				if( dh == 0 || dh == 2 )
					bClosed = true;
			}
		}

		// First point: interpolated on the start edge between pd01 and pd00.
		calculateIsolinePointCoordinates( pd01, pd00, gridDValue, gridDValue );
		m_pCoordListX[ coordPos]	= interX;
		m_pCoordListY[ coordPos]	= interY;
		coordPos++;


		while( true ){

		boolean bCoordPosanveau;


			// The XOR clears the bit of the edge just reached, which is set at this point, so no
			// later walk or scan reuses it. The final edge is also cleared before the search
			// fails.
			int bHelpValue =  flags[pd01];
			flags[pd01] = dClockNext ^ bHelpValue;

			// Searches the two cells beside the current edge; when dh is positive, newPoint and
			// newDirection hold the onward edge.
			dh = calculateIsolineNext4( flags, pd01, dClockNext, gridDValue);


			if( dh <= 0 )
				break;

			// bHelpValue becomes the far end of the onward edge: newPoint+1 for a horizontal edge,
			// newPoint+countX for a vertical one.
			pd00 = newPoint;
			bHelpValue = newPoint;
			bCoordPosanveau = false;
			if( newDirection == 1 ){
				bHelpValue += 1;
			}else{
				bHelpValue += countXTemp;
			}



			dClockNext	= newDirection;

			// Splits node indices back into padded column and row to look up coordinates.
			int dhx0 = pd00 % countXTemp;
			int dhy0 = pd00 / countXTemp;

			int dhx1 = bHelpValue % countXTemp;
			int dhy1 = bHelpValue / countXTemp;

			// An edge touching a type-0 node gets its midpoint instead of an interpolated point.
			if( types[bHelpValue]== 0 || types[pd00] == 0 ){
				bCoordPosanveau = true;
			}
			if( bCoordPosanveau ){
				m_pCoordListX[ coordPos ] = stepPointMargin( coordX[dhx0], coordX[dhx1]);
				m_pCoordListY[ coordPos ] = stepPointMargin( coordY[dhy0], coordY[dhy1]);
			}else{
				m_pCoordListX[coordPos] = stepPoint( m_pValues[pd00], m_pValues[bHelpValue], coordX[dhx0], coordX[dhx1],gridDValue);
				m_pCoordListY[coordPos] = stepPoint(m_pValues[pd00], m_pValues[bHelpValue], coordY[dhy0], coordY[dhy1],gridDValue);
			}

			coordPos++;
			pd01	= pd00;
		}

		// Reverses the points in place by swapping from both ends; with 5 points, 0/4 and 1/3 swap
		// and 2 stays.
		if( bClosed ){
			int count = (int)(coordPos*0.5);
			double dh0, dh1;
			for( int ii=0;ii<count;ii++ ){
				dh0 = m_pCoordListX[coordPos - ii-1];
				dh1 = m_pCoordListX[ii];
				m_pCoordListX[coordPos - ii -1]= dh1;
				m_pCoordListX[         ii]= dh0;
				dh0 = m_pCoordListY[ii];
				dh1 = m_pCoordListY[coordPos - ii-1];
				m_pCoordListY[ii]= dh1;
				m_pCoordListY[coordPos - ii-1]= dh0;
			}
		}

		GLine nLine= new GLine(coordPos, m_pCoordListX, m_pCoordListY );
		nLine.m_dValue = gridDValue;
		line.addLine( nLine );
		

		return coordPos;
	}

	/**
	 * Scans every node for edges still marked and traces each one with calculateIsolinePoint. A
	 * vertical start edge (bit 2) begins heading 1, into the cell on its right; otherwise the
	 * horizontal edge to pd00+1 begins heading 4, into the cell below. Returns the point count of
	 * the last line found, or isolineNumber if none.
	 */
	private int getnCountLine(int[] flags, double[] gridCoordX, double[] gridCoordY, double gridDValue, int isolineNumber, GIsoLine line){
		int coordPos = 0;
		int countX = this.countX;
		boolean bClosed;
		double[] m_pCoordListX	= gridCoordX;
		double[] m_pCoordListY	= gridCoordY;
		double[] m_pValues		= this.values;
		double[] coordX			= this.coordX;
		double[] coordY			= this.coordY;
		int[] types				= this.types;
		int dClockNext;

		for(int j = 0; j < this.countY; j++ ){
			for(int i2 = 0; i2 < this.countX; i2++){
				coordPos = 0;

				int pd00 = node(i2,j);
				int pd01;
				bClosed = false;															
				if( flags[pd00]!= 0 ){

					if( ( flags[pd00] & 2 )	!= 0  ){
						dClockNext = 1;
						m_pCoordListX[ coordPos] = coordX[ i2];
						m_pCoordListY[ coordPos] =  stepPointMargin(coordY[ j ], coordY[j+1]);

						pd01 = pd00 + countX;

						// Vertical starts reverse when the lower node is at or below the level;
						// horizontal starts never reverse.
						if( m_pValues[ pd01] <= gridDValue )
							bClosed = true;
					}else{
						dClockNext = 4;

						m_pCoordListY[ coordPos] = coordY[ j];
						m_pCoordListX[ coordPos]=stepPointMargin(coordX[i2], coordX[i2+1]);

						pd01 = pd00;
						pd00++;
					}

						calculateIsolinePointCoordinates( pd00, pd01, gridDValue, gridDValue );
						m_pCoordListX[ coordPos]	= interX;
						m_pCoordListY[ coordPos]	= interY;
						coordPos++;


						while( true ){

						boolean bCoordPosanveau;

							// calculateIsolinePoint clears the entry edge itself, so no XOR is
							// done here.
							int dwTest = calculateIsolinePoint( pd00, dClockNext, flags, gridDValue);


							if( dwTest <= 0 )
								break;

							// newPoint and pointInter bound the next edge; the point is
							// interpolated between them, and newPoint becomes the reference corner
							// for the next step.
							int bHelpValue = newPoint;
							bCoordPosanveau = false;

							dClockNext	= newClock;
							pd00	= pointInter;


							int dhx0 = pd00 % countX;
							int dhy0 = pd00 / countX;

							int dhx1 = bHelpValue % countX;
							int dhy1 = bHelpValue / countX;

							if( types[bHelpValue]== 0 || types[pd00] == 0 ){
								bCoordPosanveau = true;
							}
							if( bCoordPosanveau ){
								m_pCoordListX[ coordPos ] = stepPointMargin( coordX[dhx0], coordX[dhx1]);
								m_pCoordListY[ coordPos ] = stepPointMargin( coordY[dhy0], coordY[dhy1]);
							}else{
								m_pCoordListX[coordPos] = stepPoint( m_pValues[pd00], m_pValues[bHelpValue], coordX[dhx0], coordX[dhx1],gridDValue);
								m_pCoordListY[coordPos] = stepPoint(m_pValues[pd00], m_pValues[bHelpValue], coordY[dhy0], coordY[dhy1],gridDValue);
							}

							coordPos++;
							pd00	= bHelpValue;
						}
					if( bClosed ){
						int count = (int)(coordPos*0.5);
						double dh0, dh1;
						for( int ii=0;ii<count;ii++ ){
							dh0 = m_pCoordListX[coordPos - ii-1];
							dh1 = m_pCoordListX[ii];
							m_pCoordListX[coordPos - ii -1]= dh1;
							m_pCoordListX[         ii]= dh0;
							dh0 = m_pCoordListY[ii];
							dh1 = m_pCoordListY[coordPos - ii-1];
							m_pCoordListY[ii]= dh1;
							m_pCoordListY[coordPos - ii-1]= dh0;
						}
					}

					GLine nLine= new GLine(coordPos, m_pCoordListX, m_pCoordListY );

					nLine.doCycle();
					nLine.m_dValue = gridDValue;
					line.addLine( nLine );
					isolineNumber = coordPos;
				}
			}
		}
		return isolineNumber;
	}


	/**
	 * Returns 2 for a vertical edge or 1 for a horizontal edge at pos when one of its two
	 * neighbouring cells has no mark on its other three edges, the vertical test taking
	 * precedence; otherwise 0. pos carries a mark, so it is not a margin node, and pos-1 and
	 * pos-countX are valid.
	 */
	private int calculateIsolineIsEnd(int pos, int[] flags){
		int retVal = 0;

		if( flags[pos]== 0 )
			return 0;

		int	dCountXTemp = countX;

    if( (flags[pos] & 2)!= 0 ){
			if( ( ( flags[pos      ] & 1)== 0 && ( flags[pos+dCountXTemp] & 1 ) == 0 && ( flags[pos+1] & 2 ) == 0 ) ||
					( ( flags[pos-1      ] & 1)== 0 && ( flags[pos-1+dCountXTemp] & 1 ) == 0 && ( flags[pos-1] & 2 ) == 0) ){
				return 2;
			}
		}
    if((flags[pos] & 1)!= 0){
			if( ( ( flags[pos      ] & 2)== 0 && ( flags[pos+dCountXTemp] & 1 ) == 0 && ( flags[pos+1] & 2 ) == 0) ||
					( ( flags[pos-dCountXTemp] & 2)== 0 && ( flags[pos-dCountXTemp] & 1 ) == 0 && ( flags[pos-dCountXTemp+1] & 2 ) == 0) ){
				return 1;
			}
		}
		return retVal;
	}

	private static double stepPointMargin( double cPosPoint, double cPosPoint2 ){
		return ( cPosPoint +cPosPoint2 )*0.5 ;
	}

	/**
	 * Writes into interX and interY the point on the edge between i00 and i01: the midpoint if
	 * either node has type 0, otherwise the interpolated position of the level. Every caller
	 * passes the level twice, so dWert equals it on both branches.
	 */
	private void calculateIsolinePointCoordinates(int i00, int i01, double dValue, double dAlternativeValue){
		int dhx0 = i00 % countX;
		int dhy0 = i00 / countX;

		int dhx1 = i01 % countX;
		int dhy1 = i01 / countX;

		int[] types		= this.types;
		double[] values = this.values;
		double[] coordX	= this.coordX;
		double[] coordY	= this.coordY;

		if( types[i01] == 0 || types[i00] == 0 ){

			interX = stepPointMargin( coordX[dhx1], coordX[dhx0]);
			interY = stepPointMargin( coordY[dhy1], coordY[dhy0]);
		}else{
			double dWert = dValue;

			if( values[i00] > dAlternativeValue )
				dWert = dAlternativeValue;
			interX = stepPoint( values[i01], values[i00], coordX[dhx1], coordX[dhx0],dWert);
			interY = stepPoint( values[i01], values[i00], coordY[dhy1], coordY[dhy0],dWert);
		}
	}

	/**
	 * Counting helper: a set bit stores dPos and dChecker and yields 1, so summed calls count
	 * marks and leave the last hit in the fields.
	 */
	private int calculateIsolineCheckNext( int[] flags, int dPos, int dChecker ){

		if( ( ( flags[dPos ] & dChecker) != 0 ) ){
			newPoint = dPos;
			newDirection = dChecker;
			return 1;
		}
		return 0;
	}

	/**
	 * Finds the onward edge after edge pd01 of type dc0. The cell the walk came from shows 0 other
	 * marks, or 2 if it is a saddle with a pair still pending, and such counts fall through to the
	 * other cell. A count of 1 keeps the single hit; 3 is a saddle resolved by the corner mean.
	 * Returns 1 on success.
	 */
	private int calculateIsolineNext4(int[] flags, int pd01, int dc0, double dValue ){
		int dCountXMin1 = countX;
		int dh = 0;

		if( dc0 == 2 ){

			dh = 0;
			dh += calculateIsolineCheckNext( flags, pd01+dCountXMin1, 1 ) + calculateIsolineCheckNext( flags,pd01+1, 2 ) + calculateIsolineCheckNext( flags,pd01, 1 );
			if( dh == 1 ){

				return 1;
			} else if( dh == 3 ){

				// Corners 1 and 5 on top and 5 and 1 below at level 3 give a mean of 3; pd01 is
				// below the level and the mean is not, so the top edge is taken, cutting off
				// corner pd01.
				double dhk = ( this.values[pd01] + this.values[pd01+ 1] +
						this.values[pd01+dCountXMin1] + this.values[pd01+dCountXMin1+1] )*0.25;
				if( this.values[pd01]    < dValue ){
					if( dhk < dValue ){
							newPoint = pd01+dCountXMin1;
							newDirection = 1;
						}else{
							newPoint = pd01;
							newDirection = 1;
						}
					} else {
						if( dhk > dValue ){
							newPoint = pd01+dCountXMin1;
							newDirection = 1;
						}else {
							newPoint = pd01;
							newDirection = 1;
						}
					}
				return 1;
			}


			dh = 0;
			dh += calculateIsolineCheckNext( flags,  pd01-1+dCountXMin1, 1 ) + calculateIsolineCheckNext( flags, pd01-1, 2 ) + calculateIsolineCheckNext( flags, pd01-1, 1 );
			if( dh == 1 ){
				return 1;
			} else if( dh == 3 ){

				double dhk = ( this.values[pd01] + this.values[pd01+ dCountXMin1-1] +
						this.values[pd01+dCountXMin1] + this.values[pd01-1] )*0.25;
				if( this.values[pd01]    < dValue ){
					if( dhk < dValue ){
							newPoint = pd01-1+dCountXMin1;
							newDirection = 1;
						}else{
							newPoint = pd01-1;
							newDirection = 1;
						}
					} else {
						if( dhk > dValue ){
							newPoint = pd01-1+dCountXMin1;
							newDirection = 1;
						}else {
							newPoint = pd01-1;
							newDirection = 1;
						}
					}
				return 1;
			}

		}else if( dc0 == 1	){

			dh = 0;
			dh += calculateIsolineCheckNext( flags, pd01+dCountXMin1, 1 ) + calculateIsolineCheckNext( flags,pd01+1, 2 ) + calculateIsolineCheckNext( flags,pd01, 2 );
			if( dh == 1 ){
				return 1;
			} else if( dh == 3 ){

				double dhk = ( this.values[pd01] + this.values[pd01+ 1] +
						this.values[pd01+dCountXMin1] + this.values[pd01+dCountXMin1+1] )*0.25;
				if( this.values[pd01]    < dValue ){
						if( dhk < dValue ){
							newPoint = pd01+1;
							newDirection = 2;
						}else{
							newPoint = pd01;
							newDirection = 2;
						}
					} else {
						if( dhk > dValue ){
							newPoint = pd01+1;
							newDirection = 2;
						}else {
							newPoint = pd01;
							newDirection = 2;
						}
					}
				return 1;
			}

			dh = 0;

			dh = dh + calculateIsolineCheckNext( flags,  pd01-dCountXMin1, 1 ) + calculateIsolineCheckNext( flags,pd01-dCountXMin1+1, 2 ) + calculateIsolineCheckNext( flags,pd01-dCountXMin1, 2 );
			if( dh == 1 ){
				return 1;
			} else if( dh == 3 ){

				double dhk = ( this.values[pd01] + this.values[pd01- dCountXMin1+1] +
						this.values[pd01-dCountXMin1] + this.values[pd01+1] )*0.25;
				if( this.values[pd01]    < dValue ){
					if( dhk < dValue ){
							newPoint = pd01-dCountXMin1+1;
							newDirection = 2;
					}else{
							newPoint = pd01-dCountXMin1;
							newDirection = 2;
					}
				} else {
					if( dhk > dValue ){
							newPoint = pd01-dCountXMin1+1;
							newDirection = 2;
						}else {
							newPoint = pd01-dCountXMin1;
							newDirection = 2;
						}
					}
				return 1;
			}
		}

		return 0;
	}

	/**
	 * One step of the scanning walk. dClock names the cell: 1 is right of the vertical edge at
	 * pd00, 2 above the horizontal edge at pd00, 3 left of the vertical edge above pd00, 4 below
	 * the horizontal edge left of pd00. It clears the entry edge and records the edge chosen,
	 * returning 0 to end the line.
	 */
	private int calculateIsolinePoint(int pd00, int dClock, int[] flags, double gridDValue) {
		int pd01 = 0, pd10 = 0, pd11 = 0;
		int dTest1 = 0, dTest2 = 0, dTest3 = 0;
		int dCountXMin1 = countX;

		switch( dClock ){
			case 1:
			pd01				= pd00+1;
			pd10				= pd00+dCountXMin1;
			pd11				= pd01+dCountXMin1;

			int bHelpValue = flags[pd00];
			int dwTest0 = 1;

			if( ( 2 & flags[pd00] ) != 0 )
				flags[pd00] = (2 ^ flags[pd00] );

			// Heading east: dTest1 is the top edge, dTest2 the right edge, dTest3 the bottom edge.
			calculateIsolineExistBrunch( bHelpValue, pd01, dwTest0, flags[pd01], pd11, 2 );
			dTest1 = stepEast;
			dTest2 = stepEastSouthEast;
			calculateIsolineExistBrunch( flags[pd00], pd10, 2 ,flags[pd10], pd11, 1 );
			dTest3 = stepEastSouthEast;
			break;
		case 2:
			pd01				= pd00 - dCountXMin1;
			pd10				= pd00 + 1;
			pd11				= pd01 + 1;

			dwTest0 = 2;

			bHelpValue = flags[pd00];
			if( (1 & flags[pd00]) != 0	)
				flags[pd00] = (1 ^ flags[pd00] );

			// Heading north: dTest1 is the left edge, dTest2 the top edge, dTest3 the right edge.
			calculateIsolineExistBrunch( flags[pd01], pd01, dwTest0,flags[pd01],pd11, 1 );

			dTest1 = stepEast;
			dTest2 = stepEastSouthEast;
			calculateIsolineExistBrunch( bHelpValue, pd10, 1, flags[pd11], pd11, 2 );
			dTest3 = stepEastSouthEast;
			break;
		case 3:
			pd01				= pd00 - 1;
			pd10				= pd00 - dCountXMin1;
			pd11				= pd01 - dCountXMin1;

			dwTest0 = 1;

			bHelpValue = flags[pd10];
			if( (2 & flags[pd10])!= 0 )
				flags[pd10] = ( 2 ^ flags[pd10] );

			// Heading west: dTest1 is the bottom edge, dTest2 the left edge, dTest3 the top edge.
			calculateIsolineExistBrunch( flags[pd01], pd01, dwTest0, flags[pd11], pd11, 2 );
			dTest1 = stepEast;
			dTest2 = stepEastSouthEast;
			calculateIsolineExistBrunch( bHelpValue, pd10, 2, flags[pd11], pd11, 1 );
			dTest3 = stepEastSouthEast;
			break;
		case 4:
			pd01 = pd00+dCountXMin1;
			pd10 = pd00 -1;
			pd11 = pd01 -1;

			bHelpValue = flags[pd10];

			if( ( 1 & flags[pd10] ) != 0 )
				flags[pd10] = (1 ^ flags[pd10] );

			// Heading south: dTest1 is the right edge, dTest2 the bottom edge, dTest3 the left
			// edge.
			calculateIsolineExistBrunch( flags[pd00], pd01, 2, flags[pd11], pd11, 1 );

			dTest1 = stepEast;
			dTest2 = stepEastSouthEast;
			calculateIsolineExistBrunch( bHelpValue, pd10, 1 ,bHelpValue, pd11, 2 );
			dTest3 = stepEastSouthEast;
			break;
		default:

			break;
		}

		// Two marked edges out of three ends the walk; no marked edge falls through every test
		// below and also returns 0.
		if( dTest1 + dTest2 + dTest3 == 2 )
			return 0;

		// Saddle cell: decide by the mean of the four corner values.
		if( dTest1!= 0 && dTest2!= 0 && dTest3!= 0 ){
			// With z0 at 1, z1 and z2 at 5, z3 at 1 and level 3, the mean is 3; z0 is below the
			// level and the mean is not, so dTest1, the edge beside corner pd00, is taken.
			double z0, z1, z2, z3;

			z0 = values[pd00];
			z1 = values[pd01];
			z2 = values[pd10];
			z3 = values[pd11];

			double dhk = ( z0+z1+z2+z3 )*0.25;
			if( z0 < gridDValue ){
				if( dhk < gridDValue ){
						dTest1 = 0;
						dTest2 = 0;
						dTest3 = 1;

					}else{
						dTest1 = 1;
						dTest2 = 0;
						dTest3 = 0;
					}
				} else {
					if( dhk > gridDValue ){
							dTest1 = 0;
							dTest2 = 0;
							dTest3 = 1;
						}else {
							dTest1 = 1;
							dTest2 = 0;
							dTest3 = 0;
					}
				}
		}

		// The edge runs from newPoint to pointInter; for example, heading 1 taking the top edge
		// turns to heading 2 in the cell above.
		if( dTest1 != 0	){
			newClock = calculateIsolineNextClock( dClock );
			newPoint = pd00;
			pointInter = pd01;
			return 1;
		}

		if( dTest2 != 0	){
			newClock = dClock;
			newPoint = pd01;
			pointInter = pd11;
			return 1;
		}

		if( dTest3 != 0	){
			newClock = calculateIsolinePreviousClock( dClock );
			newPoint = pd11;
			pointInter = pd10;
			return 1;
		}

		return 0;
	}

	/**
	 * stepEast gets bit test3 of test0 and stepEastSouthEast gets bit test4 of test1, each only if
	 * st0 or st1 lies inside the grid; an out-of-range st0 zeroes both. The return value is always
	 * 0.
	 */
	private int calculateIsolineExistBrunch(int test0, int st0, int test3, int test1, int st1, int test4 ){

		if( st0 >= count || st0 < 0 ){
			stepEast			= 0;
			stepEastSouthEast	= 0;
			return 0;
		}

		if( ( test0 & test3 ) != 0 ){
			stepEast = 1;
		}else
			stepEast = 0;

		if( st1 >= count || st1 < 0	)
			stepEastSouthEast = 0;
		else {
			if( ( test1 & test4 ) != 0 	)
				stepEastSouthEast = 1;
			else
				stepEastSouthEast = 0;
		}

		return 0;
	};


	/**
	 * Rotates the heading in the order 1, 2, 3, 4, back to 1; unknown values map to 1.
	 */
	private static int calculateIsolineNextClock(int dClock ){

		switch(dClock){
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 1;
		default:
			return 1;
		}
	}

	/**
	 * Reverse rotation: 1 to 4, 3 to 2, 4 to 3, while 2 and any other value fall through to 1.
	 */
	private static int calculateIsolinePreviousClock(int dClock){

		switch(dClock){
		case 0:
		default:
			break;
		case 1:
			return 4;
		case 3:
			return 2;
		case 4:
			return 3;
		}
		return 1;
	}

	/**
	 * Interpolates linearly where the level lies between dhdt at the first coordinate and dVal at
	 * the second: for 2 at x 0 and 6 at x 10 with level 3, dh = 3/4 = 0.75, giving 10 - 7.5 = 2.5.
	 * Clamping dh keeps the result within one segment length of the second coordinate.
	 */
	private static double stepPoint(double dhdt, double dVal, double m_pCoordListXdhdt, double m_pCoordListXdVal, double gridDValue ){
		double dh = ContourLibJava.divide(dVal - gridDValue,dVal - dhdt);
		if( dh < -1.0 )
			dh = -1.0;
		else if( dh > 1.0 )
			dh = 1.0;

		return m_pCoordListXdVal - dh*(m_pCoordListXdVal - m_pCoordListXdhdt );
	}


	/**
	 * Sets every node to 1, the outer ring to 0, then each remaining node with a 0 neighbour to 2;
	 * ring nodes are skipped, so the neighbour indices stay in range.
	 */
	private int[] resetTypeArray(){

    int	m_wCountX = countX;
    		int	m_wCountXwe = countX-1;
    		int	m_wXMin1 = countY;
    		int	m_wZMin1 = countY-1;

    if( types != null ){
			int i = 0;
			int ii = 0;

			for(i=0;i<count;i++){
				types[i]= 1;
			}

			for(ii=0;ii<m_wXMin1;ii++){
				i = node(0, ii);
				types[i]= 0;
				i = node(m_wCountXwe, ii);
				types[i]= 0;
			}

			for(ii=0;ii<m_wCountX;ii++){
				i = node(ii, 0);
				types[i]= 0;
				i = node(ii, m_wZMin1);
				types[i]= 0;
			}

			for(ii=0;ii<m_wXMin1;ii++){
				for(int l=0;l<m_wCountX;l++){
					i = node(l, ii);
					if( types[i] == 0 ){
						continue;
					}
					else if( types[i+1] == 0 )
						types[i]= 2;
					else if( types[i-1] == 0 )
						types[i]= 2;
					else if( types[i+countX] == 0 )
						types[i]= 2;
					else if( types[i-countX] == 0 )
						types[i]= 2;
				}
			}
		}

		return types;
	}

	/**
	 * Row-major index in the padded grid: with countX 5, column 2 of row 1 is 7.
	 */
	private int node( int ii, int jj){
		return jj*countX + ii;
	}


	/**
	 * Seeds dMin and dMax from the first node with positive type and widens them over the rest,
	 * skipping margin and masked nodes; returns -1 only when no values array exists.
	 */
	private int calculateMinMaxValues(){
		double dValue;
		int		i	= 0;

		if( values == null ){
			return -1;
		}

		boolean first = true;

		for(i=0;i<count;i++){

				if( types[i]> 0	){
					dValue = values[i];
					if( first ){
						dMin = dValue;
						dMax = dValue;
						first = false;
					}else{
						if( dMin > dValue ){
							dMin = dValue;
						}
						if( dMax < dValue ){
							dMax = dValue;
						}
					}
				}
		}
		return 0;
	}

}
