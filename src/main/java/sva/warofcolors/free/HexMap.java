package sva.warofcolors.free;

public class HexMap {
	
		int imaxx = 8, imaxy = 7; // render field maximum size in fields
		int iMaxFields = 0; //count of valid map fields
		int iPlayers = 0;  //players count
		int iPlayerWithMaxStrength = 0; //player with maximum armies

	
		
		private GameView gv;
		
		int iaPlayers[]; //array - player number, value: 0 - inactive player, 1 - human, other - AI
		
		int iHumanPlayers = 0; //humen player count
		
		/**
		 * Cell values: 0 is not part of the map, 1..imaxplayers is the owning player number
		 * (player index + 1), and imaxplayers+1 is a neutral playable field.
		 */
		int iaGameMap[][];
		int iaMapStrength[][];
		int ixsp[], iysp[]; //players starting points x, y
		
		
		
		
		/**
		 * Indexed directly by map cell values: slot 0 counts invalid fields and slot imaxplayers+1
		 * counts neutral ones.
		 */
		int[] iaPlayerFields, iaPlayerStrength;
		
		
		//StartPoints: 3 - start points around the map center, 4 - predefined game, otherwise random map (1, 2 and other: start point distribution)
		
		public HexMap(GameView gv, int iStartPoints) {
			
			this.gv = gv;
			iaPlayers = new int[gv.imaxplayers];
			
			for(int i=0; i<gv.imaxplayers; i++){
				iaPlayers[i] = gv.activity.iaPlayers[i];
				if(iaPlayers[i] != 0) this.iPlayers++;
				if(iaPlayers[i] == 1) this.iHumanPlayers++;
			}
			
			if(iStartPoints == 4){
				imaxx = gv.activity.imaxx;
				imaxy = gv.activity.imaxy;
			}
			else{
				// The spinner text must look like "8x7". The part before the x is the width, the
				// part after is the height, and a non-number throws NumberFormatException.
				String sPole = this.gv.activity.spinnerPlayingFieldSize.getSelectedItem().toString();
				String[] saTemp = sPole.split("x");
				imaxx = Integer.parseInt(saTemp[0]);
				imaxy = Integer.parseInt(saTemp[1]);
			}
			
			// One spare column and row, so setFieldsAround can write x+1 and y+1 at the last field
			// without leaving the array. Every scan below stays under imaxx and imaxy and never
			// reads them.
			iaGameMap = new int[imaxx+1][imaxy+1];
			iaMapStrength = new int[imaxx+1][imaxy+1];
			
				for(int y=0; y<imaxy; y++){
					for(int x=0; x<imaxx; x++){

						iaGameMap[x][y] = 0; //0 - not a valid map point
						iaMapStrength[x][y] = 0;
					}
				}
			
			
			this.ixsp = new int[gv.imaxplayers];
			this.iysp = new int[gv.imaxplayers];
			this.iaPlayerFields = new int[gv.imaxplayers+1+1]; //index 0 - not playing fields
			this.iaPlayerStrength = new int[gv.imaxplayers+1+1]; //inxes 0..imaxplayers+1 - ineterests are only the player fields (index 0 and imaxplayers+1 are not interested)
			for(int i=0; i<=gv.imaxplayers; i++){
				this.iaPlayerFields[i] = 0;
				this.iaPlayerStrength[i] = 0;
			}
			
			
			// This mode lays neutral ribbons outward from the centre, one per player. Any player
			// count other than 2 to 6 leaves the map empty.
			if(iStartPoints == 3){//start points spread from the map center
				int initialdistance = 0;
				//initial distribution
					float fxa[] = new float[gv.imaxplayers]; //motion info
					float fya[] = new float[gv.imaxplayers];
				switch (iPlayers) {
				
				
				case 2: //two players
					
					initialdistance = imaxx/2 - 1;
					
					ixsp[0] = imaxx/2;
					iysp[0] = imaxy/2;
					ixsp[1] = imaxx/2;
					iysp[1] = imaxy/2;
					
					fxa[0] = -1f; fya[0] = 0f;
					fxa[1] = 1f; fya[1] = 0f;
					
					
					
					//start points differences
					for(int i=0; i<=(initialdistance); i++){
						setFieldsAround(ixsp[0] + (int)(fxa[0]*i), iysp[0] + (int)(fya[0]*i));
						setFieldsAround(ixsp[1] + (int)(fxa[1]*i), iysp[1] + (int)(fya[1]*i));
					}
					
					int id=0;
					for(int i=0; i<gv.imaxplayers; i++){
						if(iaPlayers[i] == 0){id++;}
						else{
						// id counts the inactive players skipped so far, so i-id is the direction
						// slot of this player. With iaPlayers {1,0,2}, player index 2 uses slot 1
						// and owns the field as value 3.
						this.iaGameMap[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = i+1;
						this.iaMapStrength[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = 2;
						}
					}
					
					break;
					
				case 3: //three players
					initialdistance = imaxy/2;
					
					//start points
					ixsp[0] = imaxx/2; iysp[0] = imaxy/2;
					ixsp[1] = imaxx/2; iysp[1] = imaxy/2;
					ixsp[2] = imaxx/2; iysp[2] = imaxy/2;
					
					// Unit vectors evenly spaced around the centre, one per player. The start
					// field is centre plus vector times initialdistance, cast to int, which
					// truncates toward zero.
					fxa[0] = -1f; fya[0] = 0f;
					fxa[1] = 0.5f; fya[1] = 0.87f;
					fxa[2] = 0.5f; fya[2] = -0.86f;
					
					for(int i=0; i<initialdistance; i++){
						setFieldsAround(ixsp[0] + (int)(fxa[0]*i), iysp[0] + (int)(fya[0]*i));
						setFieldsAround(ixsp[1] + (int)(fxa[1]*i), iysp[1] + (int)(fya[1]*i));
						setFieldsAround(ixsp[2] + (int)(fxa[2]*i), iysp[2] + (int)(fya[2]*i));
					}
					
					id=0;
					for(int i=0; i<gv.imaxplayers; i++){
						if(iaPlayers[i] == 0){id++;}
						else{
						// Example on 8x7: the centre is (4,3) and initialdistance is 3. Slot 0
						// lands on (1,3), slot 1 on (int)5.5, (int)5.61 = (5,5), and slot 2 on (5,
						// (int)0.42) = (5,0).
						this.iaGameMap[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = i+1;
						this.iaMapStrength[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = 2;
						}
					}
					
					break;
					
				case 4: //four players	
					initialdistance = imaxy/2 - 1;
					
					//start points
					ixsp[0] = imaxx/2; iysp[0] = imaxy/2;
					ixsp[1] = imaxx/2; iysp[1] = imaxy/2;
					ixsp[2] = imaxx/2; iysp[2] = imaxy/2;
					ixsp[3] = imaxx/2; iysp[3] = imaxy/2;
					
					//motion regulation				
					fxa[0] = -1f; fya[0] = 0f;
					fxa[1] = 0f; fya[1] = -1f;
					fxa[2] = 1f; fya[2] = 0f;
					fxa[3] = 0f; fya[3] = 1f;
					
					for(int i=0; i<(initialdistance); i++){
						setFieldsAround(ixsp[0] + (int)(fxa[0]*i), iysp[0] + (int)(fya[0]*i));
						setFieldsAround(ixsp[1] + (int)(fxa[1]*i), iysp[1] + (int)(fya[1]*i));
						setFieldsAround(ixsp[2] + (int)(fxa[2]*i), iysp[2] + (int)(fya[2]*i));
						setFieldsAround(ixsp[3] + (int)(fxa[3]*i), iysp[3] + (int)(fya[3]*i));
					}
					
					id=0;
					for(int i=0; i<gv.imaxplayers; i++){
						if(iaPlayers[i] == 0){id++;}
						else{
						this.iaGameMap[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = i+1;
						this.iaMapStrength[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = 2;
						}
					}
			
					
				break;
				
				case 5: //five players		
					initialdistance = imaxy/2 - 1;
					
					//start points
					ixsp[0] = imaxx/2; iysp[0] = imaxy/2;
					ixsp[1] = imaxx/2; iysp[1] = imaxy/2;
					ixsp[2] = imaxx/2; iysp[2] = imaxy/2;
					ixsp[3] = imaxx/2; iysp[3] = imaxy/2;
					ixsp[4] = imaxx/2; iysp[4] = imaxy/2;
					
					//motion regulation				
					fxa[0] = -1f; fya[0] = 0f;					
					fxa[1] = -0.31f; fya[1] = -0.95f;
					fxa[2] = 0.81f; fya[2] = -0.59f;
					fxa[3] = 0.81f; fya[3] = 0.59f;
					fxa[4] = -0.31f; fya[4] = 0.95f;
					
					for(int i=0; i<=(initialdistance); i++){
						setFieldsAround(ixsp[0] + (int)(fxa[0]*i), iysp[0] + (int)(fya[0]*i));
						setFieldsAround(ixsp[1] + (int)(fxa[1]*i), iysp[1] + (int)(fya[1]*i));
						setFieldsAround(ixsp[2] + (int)(fxa[2]*i), iysp[2] + (int)(fya[2]*i));
						setFieldsAround(ixsp[3] + (int)(fxa[3]*i), iysp[3] + (int)(fya[3]*i));
						setFieldsAround(ixsp[4] + (int)(fxa[4]*i), iysp[4] + (int)(fya[4]*i));
					}
					
					id=0;
					for(int i=0; i<gv.imaxplayers; i++){
						if(iaPlayers[i] == 0){id++;}
						else{
						
						this.iaGameMap[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = i+1;
						this.iaMapStrength[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = 2;
						}
					}
					
				break;
				
				case 6: //six players		
					initialdistance = imaxy/2 - 1;
					
					//start points
					ixsp[0] = imaxx/2; iysp[0] = imaxy/2;
					ixsp[1] = imaxx/2; iysp[1] = imaxy/2;
					ixsp[2] = imaxx/2; iysp[2] = imaxy/2;
					ixsp[3] = imaxx/2; iysp[3] = imaxy/2;
					ixsp[4] = imaxx/2; iysp[4] = imaxy/2;
					ixsp[5] = imaxx/2; iysp[5] = imaxy/2;
					
					//motion regulation		
					fxa[0] = -1f; fya[0] = 0f;								
					fxa[1] = -0.5f; fya[1] = -0.87f;
					fxa[2] = 0.5f; fya[2] = 0.87f;
					fxa[3] = 1f; fya[3] = 0f;
					fxa[4] = 0.5f; fya[4] = -0.87f;
					fxa[5] = -0.5f; fya[5] = 0.87f;
					
					for(int i=0; i<=(initialdistance); i++){
						setFieldsAround(ixsp[0] + (int)(fxa[0]*i), iysp[0] + (int)(fya[0]*i));
						setFieldsAround(ixsp[1] + (int)(fxa[1]*i), iysp[1] + (int)(fya[1]*i));
						setFieldsAround(ixsp[2] + (int)(fxa[2]*i), iysp[2] + (int)(fya[2]*i));
						setFieldsAround(ixsp[3] + (int)(fxa[3]*i), iysp[3] + (int)(fya[3]*i));
						setFieldsAround(ixsp[4] + (int)(fxa[4]*i), iysp[4] + (int)(fya[4]*i));
						setFieldsAround(ixsp[5] + (int)(fxa[5]*i), iysp[5] + (int)(fya[5]*i));
						
					}
					
					id=0;
					for(int i=0; i<gv.imaxplayers; i++){
						if(iaPlayers[i] == 0){id++;}
						else{
						this.iaGameMap[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = i+1;
						this.iaMapStrength[(int) (ixsp[i-id]+fxa[i-id]*(initialdistance))][(int) (iysp[i-id]+fya[i-id]*(initialdistance))] = 2;
						}
					}
					
					
				break;
				
				
				default:
					;
		
				}
				
				
				for(int y=0; y<imaxy; y++){
					for(int x=0; x<imaxx; x++){
						if(this.iaGameMap[x][y] != 0) this.iMaxFields += 1;
					}
				}				
			}//start points from the map center
			else if(iStartPoints == 4){ //predefined game start
				
				for(int i=0; i<gv.imaxplayers; i++){ //reset iaPlayers
					this.iaPlayers[i] = 0;
				}
				
				for(int y=0; y<imaxy; y++){
					for(int x=0; x<imaxx; x++){
						
						int iPl = gv.activity.iaGameMap[x][y]; //iPlayer

						iaGameMap[x][y] = iPl;
						iaMapStrength[x][y] = gv.activity.iaMapStrength[x][y];
						// Only players that own a field on the loaded map become active again.
						// Values outside 1..imaxplayers, such as neutral, are skipped.
						if(iPl > 0 && iPl <= gv.imaxplayers){
							iaPlayers[iPl-1] = gv.activity.iaPlayers[iPl-1];
						}
					}
				}
				
				this.iPlayers= 0;
				this.iHumanPlayers = 0;
				for(int i=0; i<gv.imaxplayers; i++){
					if(iaPlayers[i] != 0) this.iPlayers++;
					if(iaPlayers[i] == 1) this.iHumanPlayers++;					
				}
				
				for(int y=0; y<imaxy; y++){
					for(int x=0; x<imaxx; x++){
						if(this.iaGameMap[x][y] != 0) this.iMaxFields += 1;
					}
				}
				
				gv.iCurrentPlayer = 1; //set current player
				// iCurrentPlayer is 1-based and becomes the first active player. The loop stops at
				// imaxplayers, so a map with no active player ends on the last player.
				while(iaPlayers[gv.iCurrentPlayer-1] == 0){gv.iCurrentPlayer++; if(gv.iCurrentPlayer >= gv.imaxplayers) break;}
				if(iaPlayers[gv.iCurrentPlayer-1] == 1){
					gv.iStage = 0;  //human
					
				}
				else{
					gv.iStage = 2;  //computer
				}
				
			}////////predefined game start
			else{ //iStartPoints == 1, 2 or keine Vordefinition
				
				//starting generation of map
				int xg[] = new int[4];
				int yg[] = new int[4];
				int xa[] = new int[4];
				int ya[] = new int[4];
				int imaxribbons = 4;
				for(int i=0; i<imaxribbons; i++){
					xg[i] = imaxx/2;
					yg[i] = imaxy/2;
				}
				
				
				// The bound is re-evaluated on every pass, so getRandom is drawn anew each time.
				// On 8x7 it is 28 plus getRandom(0,14) minus 7.
				for(int ig=0; ig<(imaxx*imaxy/2)+(gv.getRandom(0, (imaxx*imaxy/4))-(imaxx*imaxy/8)); ig++){
					for(int i=0; i<imaxribbons; i++){
						iaGameMap[xg[i]][yg[i]] = gv.imaxplayers + 1; //"Grid"
						
						do{
							// Ribbon 1 gets a wider positive x range and ribbon 3 is shifted to
							// negative x. Ribbon 0 gets a wider positive y range and ribbon 2 is
							// shifted to negative y, so the four walks from the centre drift
							// apart.
							xa[i] = (int)gv.getRandom(0.0f, i==1?4.0f:3.0f) - (i==3?2:1); //additional comparing -1 addend using for variation in generation
							ya[i] = (int)gv.getRandom(0.0f, i==0?4.0f:3.0f) - (i==2?2:1); //additional comparing -1 modifier using for better variation
						}while(!isNeighbor(xg[i], yg[i], xg[i] + xa[i], yg[i] + ya[i]) || xg[i] + xa[i] < 0 || xg[i] + xa[i] >= imaxx || yg[i] + ya[i] < 0 || yg[i] + ya[i] >= imaxy);
						xg[i] += xa[i]; yg[i] += ya[i];
					}
				}
				
				for(int y=0; y<imaxy; y++){
					for(int x=0; x<imaxx; x++){
						if(this.iaGameMap[x][y] != 0) this.iMaxFields += 1;
					}
				}
				
				
		                   //Distribution of the start points 
		    		switch (iStartPoints) {
					case 1: //dynamic start points (by two and more players only)
						
						for(int i=1; i<=gv.imaxplayers; i++){
							if(iaPlayers[i-1] == 0) continue;  //no player
								
								int iminDistance = imaxx;
								int iLoop = 0;
								boolean bGenAgain;
									// Accepts only a neutral field at least iminDistance from
									// every earlier active player. Each 100 conflicts lower
									// iminDistance by one. Once it reaches 0 the distance test can
									// no longer fail, and only the neutral-field test remains.
									do{
										bGenAgain = false;
										ixsp[i-1] = (int)gv.getRandom(0f, imaxx);
										iysp[i-1] = (int)gv.getRandom(0f, imaxy);
								
										
								 			for(int ii=1; ii<i; ii++){
								 				if(iaPlayers[ii-1] == 0) continue;  //no player
								 				if(distance(ixsp[i-1], iysp[i-1], ixsp[ii-1], iysp[ii-1]) < iminDistance){
								 					bGenAgain = true;
								 					if(++iLoop > 100){ //too many attempts - allow a smaller distance
								 						iLoop = 0;
								 						iminDistance--;
								 					}
								 				}
								 			}
								 		 
									}while(this.iaGameMap[ixsp[i-1]][iysp[i-1]] != gv.imaxplayers+1 || bGenAgain); //until a neutral field far enough from the others
								
							
							
							
							this.iaGameMap[ixsp[i-1]][iysp[i-1]] = i;
							// Starting strength grows with the map size: 8x7 gives 15/4 = 3.
							this.iaMapStrength[ixsp[i-1]][iysp[i-1]] = (imaxx + imaxy) / 4;
						}
						break;
						
					case 2:  // distribution of automatic to defined sizes player fields
						
						// Rounds in which each active player claims one random neutral field. With
						// 40 fields, imaxplayers 4 and 2 players, the range is 5 to 20. iPlayers
						// must not be 0 here.
						for(int ig=1; ig<=(int)gv.getRandom(iMaxFields/(gv.imaxplayers*2),iMaxFields/iPlayers); ig++){
							for(int i=1; i<=gv.imaxplayers; i++){
								
								if(iaPlayers[i-1] == 0) continue;  //empty field 
								
								// Repeats until it hits a neutral field, so enough neutral fields
								// must remain for every round.
								do{
									int x = (int)gv.getRandom(0.0f, imaxx);
									int y = (int)gv.getRandom(0.0f, imaxy);
									
									if(this.iaGameMap[x][y] == gv.imaxplayers + 1){
										this.iaGameMap[x][y] = i;
										break;
									}
								}while(true);
							}
						}
						
						 //get player stats:
						for(int y=0; y<imaxy; y++){
							for(int x=0; x<imaxx; x++){
								this.iaPlayerFields[this.iaGameMap[x][y]] += 1; //one player field more
							}
						}
						
						//evenly distribute the strength over the player fields
						
						for(int x=0; x<imaxx; x++){
							for(int y=0; y<imaxy; y++){
								
								if(this.iaGameMap[x][y] == 0){ // no playing field
									this.iaMapStrength[x][y] = 0;
								}
								else if(this.iaGameMap[x][y] == gv.imaxplayers + 1){ //neutral field
									this.iaMapStrength[x][y] = 0;
								}
		 						else{ //player field exists
		 							// Each player's total strength comes out near iMaxFields,
		 							// whatever its field count. With 40 fields and 6 owned, each
		 							// field gets 40/6 = 6, giving a total of 36 after integer
		 							// truncation.
		 							this.iaMapStrength[x][y] = this.iMaxFields / this.iaPlayerFields[this.iaGameMap[x][y]]; //mean value
		 							this.iaPlayerStrength[this.iaGameMap[x][y]] += this.iaMapStrength[x][y];
		 						}
							}
						}

						break;
						
					default: //standard start points
						for(int i=1; i<=gv.imaxplayers; i++){
							if(iaPlayers[i-1] == 0) continue;  //no player
								
								int iminDistance = imaxx;
								int iLoop = 0;
								boolean bGenAgain;
									do{
										bGenAgain = false;
										ixsp[i-1] = (int)gv.getRandom(0f, imaxx);
										iysp[i-1] = (int)gv.getRandom(0f, imaxy);
								
										
										for(int ii=1; ii<i; ii++){
							 				if(iaPlayers[ii-1] == 0) continue;  //no player
							 				if(distance(ixsp[i-1], iysp[i-1], ixsp[ii-1], iysp[ii-1]) < iminDistance){
							 					bGenAgain = true;
							 					if(++iLoop > 100){ //too many attempts - allow a smaller distance
							 						iLoop = 0;
							 						iminDistance--;
							 					}
							 				}
							
							 			}
								 			
									}while(this.iaGameMap[ixsp[i-1]][iysp[i-1]] != gv.imaxplayers+1 || bGenAgain); //until a neutral field far enough from the others
								
							
							
							
							this.iaGameMap[ixsp[i-1]][iysp[i-1]] = i;
							this.iaMapStrength[ixsp[i-1]][iysp[i-1]] = 2; 
						}
			    		
						break;
					}
		    		
			
			}//starting map generation finished
			
			
	
			
							
			
			
			
			//get the initial player stats from the map
			//first all player stats again reset
			
			for(int i=0; i<=gv.imaxplayers + 1; i++){
				this.iaPlayerFields[i] = 0;
				this.iaPlayerStrength[i] = 0;
			}
			
			
			//and get new player info from iaGameMap and iaMapStrength
			for(int y=0; y<imaxy; y++){
				for(int x=0; x<imaxx; x++){
					// Every map value must lie in 0..imaxplayers+1, or this index is out of range.
					this.iaPlayerFields[this.iaGameMap[x][y]] += 1; //one player field more
					this.iaPlayerStrength[this.iaGameMap[x][y]] += this.iaMapStrength[x][y]; //Soldiers more
				}
			}
			
		} //HexMap

	/**
	 * Marks the field and its six hex neighbours as neutral. It writes x-1..x+1 and y-1..y+1 with
	 * no bounds check, so both x and y must be at least 1.
	 */
	public void setFieldsAround(int x, int y) {
		if(y%2==0){ //gerade	
			this.iaGameMap[x-1][y-1] = this.iaGameMap[x-1][y] = this.iaGameMap[x-1][y+1] = this.iaGameMap[x][y+1] = this.iaGameMap[x+1][y] = 
			this.iaGameMap[x][y-1] = this.iaGameMap[x][y] = gv.imaxplayers + 1; //neutral area
		}else{//ungerade
			this.iaGameMap[x][y] = this.iaGameMap[x][y-1] = this.iaGameMap[x+1][y] = this.iaGameMap[x][y+1] = this.iaGameMap[x+1][y-1] = 
			this.iaGameMap[x-1][y] = this.iaGameMap[x+1][y+1] = gv.imaxplayers + 1; //neutral area
		}
	
	}
	
	/**
	 * Counts the enemy fields around this field
	 * 
	 * @param x, y - koordinates of the field
	 * @return - enemies count around  
	 */
	public int neighborEnemies(int x, int y){		
		// Counts only neighbours owned by another player. Neutral (imaxplayers+1) and invalid (0)
		// neighbours never count, and the border checks keep every index inside the map.
		int iOwnPlayer = iaGameMap[x][y];
		int iEnemies = 0;
		
		/*  possible states:
		 *	5 = iaGameMap[x-1][y],
		 *	4 = iaGameMap[x-1][y-1]
		 *	2 = iaGameMap[x][y-1], 
		 *	3 = iaGameMap[x+1][y-1], 
		 *	6 = iaGameMap[x+1][y], 
		 *	7 = iaGameMap[x+1][y+1], 
		 *	1 = iaGameMap[x][y+1],
		 *	8 = iaGameMap[x-1][y+1]
		 *  
		 */
		
		if(x>0 &&                  iaGameMap[x-1][y  ] != iOwnPlayer && iaGameMap[x-1][y  ] != gv.imaxplayers+1 && iaGameMap[x-1][y  ] != 0)
			iEnemies++; //5
		
		if(y>0 &&                  iaGameMap[x  ][y-1] != iOwnPlayer && iaGameMap[x  ][y-1] != gv.imaxplayers+1 && iaGameMap[x  ][y-1] != 0)
			iEnemies++; //2
		
		if(x<imaxx-1 &&            iaGameMap[x+1][y  ] != iOwnPlayer && iaGameMap[x+1][y  ] != gv.imaxplayers+1 && iaGameMap[x+1][y  ] != 0)
			iEnemies++; //6
		
		if(y<imaxy-1 &&            iaGameMap[x  ][y+1] != iOwnPlayer && iaGameMap[x  ][y+1] != gv.imaxplayers+1 && iaGameMap[x  ][y+1] != 0)
			iEnemies++; //1
		
		if(y%2==0){ //gerade
			//4
			if( x>0 && y>0         && iaGameMap[x-1][y-1] != iOwnPlayer && iaGameMap[x-1][y-1] != gv.imaxplayers+1 && iaGameMap[x-1][y-1] != 0)
				iEnemies++; 
			
			//8
			if( x>0 && y<imaxy-1   && iaGameMap[x-1][y+1] != iOwnPlayer && iaGameMap[x-1][y+1] != gv.imaxplayers+1 && iaGameMap[x-1][y+1] != 0)
				iEnemies++; 
			
		
			
		}else{//ungerade
			//3
			if( x<imaxx-1 && y>0   && iaGameMap[x+1][y-1] != iOwnPlayer && iaGameMap[x+1][y-1] != gv.imaxplayers+1 && iaGameMap[x+1][y-1] != 0) 
				iEnemies++;
			
			//7
			if( x<imaxx-1 && y<imaxy-1   && iaGameMap[x+1][y+1] != iOwnPlayer && iaGameMap[x+1][y+1] != gv.imaxplayers+1 && iaGameMap[x+1][y+1] != 0)
				iEnemies++; 
					
		}
		
		return iEnemies;
	
	}
	

	

	
	//checks whether the field (x2, y2) is a neighbor of the field (x1, y1)
	public boolean isNeighbor(int x1, int y1, int x2, int y2)
	{ boolean bnachbar = true;
		
		// Rows are offset. On an even row the diagonal neighbours sit at x-1, on an odd row at
		// x+1. A field is never its own neighbour, so the random walk below is always forced to
		// move.
		if(y1 % 2 == 0){ //gerade 
		if(!(x1==x2 && y2 == y1-1) && !(x2==x1+1 && y2 == y1) && !(x2==x1 && y2 == y1+1) && !(x2==x1-1 && y2 == y1+1) && !(x2==x1-1 && y2 == y1) && !(x2==x1-1 && y2 == y1-1)){
			bnachbar = false;
			}
		}else{ //ungerade x1+1
			if(!(x1==x2 && y2 == y1-1) && !(x2==x1+1 && y2 == y1-1) && !(x2==x1+1 && y2 == y1) && !(x2==x1+1 && y2 == y1+1) && !(x2==x1 && y2 == y1+1) && !(x2==x1-1 && y2 == y1)){
				bnachbar = false;
			}
		}
		
		
		return bnachbar;
	}	
	
	/**
	 * Returning of the distance by the method of sum and order sequence by the start point
	 * 
	 * @param x1, y1, x2, y2 - coordinates
	 * @return - distance between the fields
	 */
	public int distance(int x1, int y1, int x2, int y2)
	{	
		int d = 1;
		
		
		//points in the same column - the simple difference
		if(x1 == x2){
            // Same column or same row uses the plain coordinate difference with no correction.
            d = Math.abs(y2-y1);
        }else if(y1 == y2){ //punkte lieges auf der gleichen Hoehe, einfache summe
            d = Math.abs(x2-x1);
        }
		
		//different lines, minimal way in the line - simple sum - corrective (non-liner) regeneration factor
		else{
			
			// Example from (1,0) to (3,2): s = 4, both rows are even and x grows, sc = 2/2 = 1, so
			// d = 3.
			int s =  (Math.abs(x2-x1)) + (Math.abs(y2-y1)); //simple row by coordinate x and y sums
			int sc = 0;//Korrekturwert
			
			
			if(x2 > x1){
				if(y1%2 == 0 && y2%2==0){
					sc = Math.abs(y2-y1) / 2;		
				}
				
				if(y1%2 != 0 && y2%2!=0){ //niedrige Zeile
					sc = (Math.abs(y2-y1) / 2);
					
				}
				
				if((y1%2 == 0 && y2%2!=0) || ((y1%2 != 0 && y2%2==0))){
					sc = ((Math.abs(y2-y1) + (y1%2)) / 2);
				}
				
			}
			else{ //x1 > x2 
				if(y1%2 == 0 && y2%2==0){
					sc = Math.abs(y2-y1) / 2;
					
				}
				
				if(y1%2 != 0 && y2%2!=0){ //niedrige Zeile
					sc = Math.abs(y2-y1) / 2;
					
				}
								
				if((y1%2 == 0 && y2%2!=0) || (y1%2 != 0 && y2%2==0))
					sc = ((Math.abs(y2-y1) + 1 - (y1%2)) / 2);
				
			}
			
			d = s - Math.min(sc, Math.abs(x2-x1));
		}
		
      
 	
		return d;
	}
	
	
	
	int getFieldStrength(int x, int y){
		return this.iaMapStrength[x][y];
	}
	
	void setFieldStrength(int x, int y, int count){
		this.iaMapStrength[x][y] = count;
	}
	
	int getFieldPlayer(int x, int y){
		return this.iaGameMap[x][y];
	}
	
	
	/**
	 * 
	 * @return - count of fields of this player
	 */
	int getArmiesCountByPlayer(int player){
		int count = 0;
		
		for(int iy=0; iy<this.imaxy; iy++){
			for(int ix=0; ix<this.imaxx; ix++){
				if(this.iaGameMap[ix][iy] == player){ //this field by active player
					count++;
				}
			}
		}
		return count;
	}
	
} //HexMap
